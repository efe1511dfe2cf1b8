/*
 * Loads and shows one template interstitial ad from the imported openadsdk SDK. loadAd requests an
 * ad, keeps the first result in expressAd, binds a shared interaction listener and renders it.
 * showAd shows the held ad over the activity, drops it and starts the next load. When no ad is
 * held, the show is marked pending (state 2) and is completed in onRenderSuccess of the next ad.
 * The dismiss listener passed to showAd is called when the shown ad is dismissed.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.cache.AdDismissListener;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.LogUtils;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.List;

public class InteractionAd {
    private String codeId;
    private String gameName;
    private String gameId;
    private TTAdNative adNative;
    private Activity activity;
    private AdSlot adSlot;
    // 1: 已展示, 2: 等待渲染完成后展示, 3: 未展示
    private int state = 3;
    private TTNativeExpressAd.AdInteractionListener interactionListener;
    private AdDismissListener dismissListener;
    private TTNativeExpressAd expressAd;

    public InteractionAd(Activity activity) {
        this.activity = activity;
    }

    private void reloadAd() {
        loadAd(codeId, gameName, gameId);
    }

    public void loadAd(String codeId, String gameName, String gameId) {
        if (TextUtils.isEmpty(codeId)) {
            Log.d("gamesdk_ExpressInterac", "loadInteraction codeId is empty");
            return;
        } else {
            Log.d("gamesdk_ExpressInterac", "loadInteraction ADId:" + codeId);
        }

        // 设置广告大小
        float express_height = 0;
        // When no interstitial config is available, the defaults are 320 wide and 0 high.
        float express_width = 320;

        if (AdIdProvider.getExpressInteractionConfig() != null) {
            express_height = AdIdProvider.getExpressInteractionConfig().getExpress_height();
            express_width = AdIdProvider.getExpressInteractionConfig().getExpress_width();
        }

        // The slot is rebuilt on first use or when the id changes. The adSlot null test comes
        // first, so equals is not reached while codeId is still null.
        if (adSlot == null || !this.codeId.equals(codeId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(express_width, express_height)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }

        this.codeId = codeId;
        this.gameName = gameName;
        this.gameId = gameId;

        // A failure to create the loader is only printed, and the null check below then ends the
        // load.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adNative == null) {
            return;
        }
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_ExpressInterac", "loadInteraction  onError - code: " +
                        code + " message: " + message);
                // A load error reports action 21 and also sends an immediate network error
                // labelled with the interstitial source.
                reportEvent((byte) 21);
                new H5ErrorReport().markImmediate().setNetwork()
                        .setUrl("模板插屏")
                        .setErrorCode(code).setErrorMessage(message).report();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list.isEmpty()) {
                    return;
                }
                LogUtils.logDebug("gamesdk_ExpressInterac", "loadInteraction load success express : " + list.size());
                // expressAd is set as soon as the ad loads, before its render finishes, so bindAd
                // treats it as ready from this point on.
                expressAd = list.get(0);
                bindInteractionListener(expressAd);

                //渲染
                expressAd.render();

                // The list is cleared once the first ad has been taken from it.
                list.clear();
            }
        });
    }

    /**
     * A null ad is ignored. The listener is created once and reused for every later ad.
     */
    private void bindInteractionListener(TTNativeExpressAd ad) {
        if (null == ad) {
            return;
        }
        if (interactionListener == null) {
            createInteractionListener();
        }
        ad.setExpressInteractionListener(interactionListener);
    }

    private void createInteractionListener() {
        // Show, click and dismiss pass type 8 with actions 1, 2 and 3 to PlayLimitUtils. Dismiss
        // goes only to the caller's listener and PlayLimitUtils, not to reportEvent.
        interactionListener = new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.d("gamesdk_ExpressInterac", "onAdDismiss");
                if (dismissListener != null) {
                    dismissListener.onAdDismiss();
                }
                PlayLimitUtils.notifyGameAdAction(gameId, 8, 3);
            }

            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                PlayLimitUtils.notifyGameAdAction(gameId, 8, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                PlayLimitUtils.notifyGameAdAction(gameId, 8, 1);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                reportEvent((byte) 40);
                LogUtils.logDebug("gamesdk_ExpressInterac", "express onRenderFail:" + code + ":" + message);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Only a pending show (state 2) is completed here. Otherwise the rendered ad waits
                // for showAd.
                if (state == 2) {
                    bindAd(activity);
                }
            }
        };
    }

    /**
     * The listener is replaced on every call, even when no ad is ready and false is returned.
     */
    public boolean showAd(AdDismissListener listener) {
        dismissListener = listener;
        return bindAd(activity);
    }

    /**
     * If no ad is held, the show is marked pending and a load begins. If showing throws, expressAd
     * is kept and state stays 1.
     */
    private boolean bindAd(final Activity activity) {
        LogUtils.logDebug("gamesdk_ExpressInterac", "bindAd");
        if (expressAd == null) {
            state = 2;
            reloadAd();
            return false;
        }

        try {
            state = 1;
            expressAd.showInteractionExpressAd(activity);
            // The shown ad is dropped, and the next load starts right after showing. When it
            // arrives, it becomes expressAd.
            expressAd = null;
            reloadAd();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the activity, the listener and the loader. expressAd and dismissListener keep their
     * values.
     */
    public void destroy() {
        activity = null;
        interactionListener = null;
        adNative = null;
    }

    private final static String SOURCE = "模板插屏";
    /**
     * Reports use the current gameName and codeId, with SOURCE as both position and type.
     */
    private void reportEvent(final byte actionId) {
        new AdActionReport().reportAd(gameName, codeId, "", actionId, SOURCE, gameName, SOURCE, "今日头条");
    }
}
