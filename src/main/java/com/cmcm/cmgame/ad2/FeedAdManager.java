/*
 * Pools native feed ads for a game list and assigns them to list rows in the order the rows first
 * ask. showAd records each row's position, callback and a delivered flag in parallel lists. loadAd
 * fetches batches of up to three ads and appends them, and updateAd hands each newly covered index
 * its ad. updateAd also keeps loading until the pool reaches both needLoadSize and the row count.
 * The loading flag and one retry counter are shared across these calls, and destroyAd clears the
 * pool and registrations.
 */
package com.cmcm.cmgame.ad2;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdManager {

    private static FeedAdManager instance;
    private TTAdNative adNative;
    private boolean loading = false;
    private String codeId;
    private AdSlot adSlot;
    /**
     * Parallel by index with callbacks, positions and loadedFlags, so row i is given ads[i]; only
     * showAd adds to the last three, always together.
     */
    private List<TTFeedAd> ads = new ArrayList<>();
    private List<FeedAdCallback> callbacks = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> loadedFlags = new ArrayList<>();
    /**
     * Allows one retry per streak of errors or empty results; a success or the second failure
     * resets it to 0.
     */
    private int retryCount = 0;
    private int needLoadSize;

    public static FeedAdManager getInstance() {
        if (instance == null) {
            synchronized (FeedAdManager.class) {
                if (instance == null) {
                    instance = new FeedAdManager();
                }
            }
        }
        return instance;
    }

    private FeedAdManager() {
    }

    /**
     * Starts preloading toward this count before any row asks.
     */
    public void setNeedLoadSize(int needLoadSize) {
        this.needLoadSize = needLoadSize;
        loadAd();
    }

    public void loadAd() {
        // Cleared up front so each early return leaves a later showAd free to start a load.
        loading = false;
        Boolean adSwitch = PlayLimitUtils.getConfigValue("", "game_list_ad_switch", true, boolean.class);
        if (!adSwitch) {
            Log.d("gamesdk_ttListFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }
        codeId = AdIdProvider.getGameListFeedId();
        if (TextUtils.isEmpty(codeId)) {
            Log.d("gamesdk_ttListFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }
        // Built on first use with the current code id and kept across batches until destroyAd;
        // each request asks for up to three ads.
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(3)
                    .setUserID("user123")//用户id
                    .build();
        }
        // If creation throws, this load is skipped and creation is retried on the next call.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(GameSdkGlobals.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (adNative == null) {
            return;
        }
        // Keeps showAd from starting another request until a listener method clears it.
        loading = true;
        Log.d("gamesdk_ttListFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needLoadSize);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Log.e("gamesdk_ttListFeedAdM", "loadAd onError" + "mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // A retry happens only while some registered row still has no ad; otherwise the
                // counter resets and the error is sent as event 21 plus an immediate error report.
                if (retryCount < 1 && ads.size() < callbacks.size()) {
                    retryCount += 1;
                    loadAd();
                } else {
                    retryCount = 0;
                    reportLoadError((byte) 21);
                    new H5ErrorReport()
                            .markImmediate()
                            .setNetwork()
                            .setUrl("游戏列表信息流")
                            .setErrorCode(code)
                            .setErrorMessage(message)
                            .report();
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                loading = false;
                // An empty list is retried once, as an error is; a second one in a row stops.
                if (list == null || list.size() == 0) {
                    Log.d("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad empty ad");
                    if (retryCount < 1) {
                        retryCount += 1;
                        loadAd();
                    } else {
                        retryCount = 0;
                    }
                    return;
                }
                // Appending keeps earlier ads at their indexes, so rows already served keep their
                // ads.
                retryCount = 0;
                ads.addAll(list);
                Log.d("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + ads.size());
                updateAd();
            }
        });
    }

    /**
     * Keyed by adapter position, so a repeated position reuses its index and gets the same ad.
     * Example: with three ads pooled, positions 2, 5, 8 and 11 ask in turn. The first three get
     * ads 0 to 2 at once. Position 11, at index 3, starts a load if none is running and is served
     * later by updateAd.
     */
    public void showAd(int position, FeedAdCallback callback) {
        if (callback == null) {
            return;
        }
        int index = positions.indexOf(position);
        if (index > -1) {
            // The rebound view's callback replaces the earlier one, so updateAd reaches it.
            callbacks.set(index, callback);
            Log.i("gamesdk_ttListFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
            // Delivery is immediate when the pool covers the index; otherwise the callback stays
            // registered for updateAd.
            if (ads.size() > index) {
                callback.onAdReady(ads.get(index));
                loadedFlags.set(index, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        } else {
            positions.add(position);
            callbacks.add(callback);
            loadedFlags.add(false);
            // Equals the last index, since the position was not in the list before.
            int newIndex = positions.indexOf(position);
            Log.i("gamesdk_ttListFeedAdM", "showAd position: " + position + " newIndex: " + newIndex + " size: " + ads.size());
            if (ads.size() > newIndex) {
                callback.onAdReady(ads.get(newIndex));
                loadedFlags.set(newIndex, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        }
    }

    /**
     * Fills waiting rows up to the smaller of the pool and row counts. It then loads again while
     * the pool is below needLoadSize or the row count, so each batch can chain into the next.
     */
    private void updateAd() {
        int adSize = ads.size();
        int callbackSize = callbacks.size();
        if (callbackSize > 0) {
            for (int i = 0; i < adSize && i < callbackSize; i++) {
                if (!loadedFlags.get(i)) {
                    Log.i("gamesdk_ttListFeedAdM", "updateAd position: " + positions.get(i) + " size: " + adSize);
                    callbacks.get(i).onAdReady(ads.get(i));
                    loadedFlags.set(i, true);
                }
            }
        }
        if(adSize < needLoadSize || adSize < callbackSize) {
            loadAd();
        }
    }

    /**
     * Resets pool and registrations; needLoadSize, the retry counter and the loading flag keep
     * their values.
     */
    public void destroyAd() {
        Log.i("gamesdk_ttListFeedAdM", "destroyAd");
        ads.clear();
        callbacks.clear();
        positions.clear();
        loadedFlags.clear();
        adSlot = null;
        adNative = null;
    }

    /**
     * Reports a load event for the current codeId with fixed labels, which differ from the
     * template manager's only in the ad-type label.
     */
    private void reportLoadError(byte event) {
        AdActionReport report = new AdActionReport();
        report.reportAd(
                "",
                codeId,
                "",
                event,
                "游戏列表信息流",
                "",
                "信息流",
                "今日头条"
        );
    }

    /**
     * Called with the pooled ad assigned to the row, either from showAd or from updateAd.
     */
    public interface FeedAdCallback {
        void onAdReady(TTFeedAd ad);
    }
}
