// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had: only what the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader. Every load answers later, on the main thread: a slot without a code id, or with one of
 * spaces only, gets onError (no fill), any other slot gets one ad (in a mutable list where the
 * listener takes a list). A code id that starts with "empty" has no inventory: a listener that
 * takes a list gets an empty one.
 */
public class TTAdNative {
    private static final int NO_FILL = -1;
    private static final String NO_FILL_MESSAGE = "no ad for a blank code id";

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static boolean noFill(AdSlot slot) {
        // Any code id that is not blank passes here without a network call, while the SDK fetches
        // ads from its server by code id and answers onError for an id it does not know.
        return slot == null || TextUtils.isEmpty(slot.getCodeId()) || slot.getCodeId().trim().isEmpty();
    }

    private static boolean noInventory(AdSlot slot) {
        return slot.getCodeId().startsWith("empty");
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener,
                             final boolean interstitial) {
        load(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                if (!noInventory(slot)) {
                    ads.add(new TTNativeExpressAd(context, slot, interstitial));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        load(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTNativeAd> ads = new ArrayList<>();
                if (!noInventory(slot)) {
                    ads.add(new TTNativeAd(slot.getCodeId()));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        load(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTFeedAd> ads = new ArrayList<>();
                if (!noInventory(slot)) {
                    ads.add(new TTFeedAd(slot.getCodeId()));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        load(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        load(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(
                        new TTRewardVideoAd(slot.getRewardName(), slot.getRewardAmount()));
                listener.onRewardVideoCached();
            }
        });
    }

    /** Answers later on the main thread: no fill through onError, else the fill. */
    private static void load(final AdSlot slot, final LoadListener listener, final Runnable fill) {
        post(new Runnable() {
            @Override
            public void run() {
                if (noFill(slot)) {
                    listener.onError(NO_FILL, NO_FILL_MESSAGE);
                } else {
                    fill.run();
                }
            }
        });
    }

    /** What every load listener has (a stand-in's own grouping). */
    public interface LoadListener {
        void onError(int code, String message);
    }

    public interface NativeExpressAdListener extends LoadListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface NativeAdListener extends LoadListener {
        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FeedAdListener extends LoadListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener extends LoadListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener extends LoadListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
