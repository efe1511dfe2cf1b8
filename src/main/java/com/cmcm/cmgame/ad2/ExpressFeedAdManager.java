/*
 * Keeps one process-wide pool of template (express) feed ads for a game list and hands them to
 * list rows in the order each row position first asks. showAd records a position and its callback
 * in parallel lists. loadAd requests batches of up to three ads and appends them. updateAd then
 * gives each newly covered index its ad and loads again until the pool covers both needLoadSize
 * and the registered rows. The loading flag and a single retry counter are shared by all these
 * paths, and destroyAd empties the pool.
 */
package com.cmcm.cmgame.ad2;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressFeedAdManager {

    /**
     * Created on the first getInstance call; the private constructor leaves that the only way to
     * obtain one.
     */
    private static ExpressFeedAdManager instance;
    private TTAdNative adNative;
    private boolean loading = false;
    private String codeId;
    private AdSlot adSlot;
    /**
     * ads, callbacks, positions and loadedFlags are read by the same index, so the i-th registered
     * row position gets the i-th loaded ad; only showAd grows the last three, and always together,
     * while ads grows as batches arrive.
     */
    private List<TTNativeExpressAd> ads = new ArrayList<>();
    private List<ExpressAdCallback> callbacks = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    /**
     * Set true once the callback at this index has received its ad, so updateAd does not deliver
     * it twice.
     */
    private List<Boolean> loadedFlags = new ArrayList<>();
    /**
     * Counts consecutive failed or empty loads; one retry is allowed, then it resets to 0.
     */
    private int retryCount = 0;
    /**
     * Pool size that updateAd keeps loading toward, even before any row asks.
     */
    private int needLoadSize;

    public static ExpressFeedAdManager getInstance() {
        if (instance == null) {
            synchronized (ExpressFeedAdManager.class) {
                if (instance == null) {
                    instance = new ExpressFeedAdManager();
                }
            }
        }
        return instance;
    }

    private ExpressFeedAdManager() {
    }

    /**
     * Setting the target starts a load at once; updateAd then chains further batches until the
     * pool reaches it.
     */
    public void setNeedLoadSize(int needLoadSize) {
        this.needLoadSize = needLoadSize;
        loadAd();
    }

    public void loadAd() {
        // Cleared first so every early return below leaves the flag false and a later showAd can
        // trigger a load.
        loading = false;
        // With the list-ad switch off nothing is requested.
        Boolean adSwitch = PlayLimitUtils.getConfigValue("", "game_list_ad_switch", true, boolean.class);
        if (!adSwitch) {
            Log.d("gamesdk_expressFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }
        codeId = AdIdProvider.getGameListExpressFeedId();
        if (TextUtils.isEmpty(codeId)) {
            Log.d("gamesdk_expressFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }
        // Built once and reused for every batch until destroyAd drops it. Width is screen width
        // minus 30, e.g. 360 gives 330, or 330 if that is not positive. A configured express size
        // replaces both width and height; without one the height stays 0.
        if (adSlot == null) {
            float width = DeviceUtils.getScreenWidth(GameSdkGlobals.getAppContext()) - 30;
            if (width <= 0) {
                width = 330;
            }
            float height = 0;
            if(AdIdProvider.getGameListExpressFeedConfig() != null) {
                height = AdIdProvider.getGameListExpressFeedConfig().getExpress_height();
                width = AdIdProvider.getGameListExpressFeedConfig().getExpress_width();
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(600, 150)
                    .setAdCount(3)
                    .build();
        }
        // A creation failure is only printed; adNative stays null, this load is skipped, and
        // creation is tried again on the next loadAd.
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
        // Set before the request so showAd does not start an overlapping load; both listener
        // methods clear it.
        loading = true;
        Log.d("gamesdk_expressFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needLoadSize);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Log.e("gamesdk_expressFeedAdM", "loadAd onError mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // Retries once, and only while some registered row still lacks an ad; otherwise
                // the counter resets and the failure is reported with event 21 plus an immediate
                // network error report.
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
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loading = false;
                // An empty result is retried once, as an error is; a second one in a row stops.
                if (list == null || list.size() == 0) {
                    Log.d("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad empty ad");
                    if (retryCount < 1) {
                        retryCount += 1;
                        loadAd();
                    } else {
                        retryCount = 0;
                    }
                    return;
                }
                // A successful batch resets the retry counter and is appended, so earlier ads keep
                // their indexes and rows already served keep the same ad.
                retryCount = 0;
                ads.addAll(list);
                Log.d("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + ads.size());
                updateAd();
            }
        });
    }

    /**
     * Rows are matched by adapter position, so scrolling back to a position shows the same ad.
     * Example: with two ads pooled, positions 4 then 9 ask; 4 gets index 0 and ads[0], 9 gets
     * index 1 and ads[1], and a third position waits for the next batch.
     */
    public void showAd(int position, ExpressAdCallback callback) {
        if (callback == null) {
            return;
        }
        int index = positions.indexOf(position);
        if (index > -1) {
            // The rebound view's callback replaces the earlier one, so updateAd reaches it.
            callbacks.set(index, callback);
            Log.i("gamesdk_expressFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
            // When the pool does not yet reach this index, the callback waits for updateAd after a
            // later batch.
            if (ads.size() > index) {
                callback.onAdReady(ads.get(index));
                loadedFlags.set(index, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        } else {
            // The three lists grow together, so the new entry lands at the last index.
            positions.add(position);
            callbacks.add(callback);
            loadedFlags.add(false);
            // Always the last index, since the position was absent before the add.
            int newIndex = positions.indexOf(position);
            Log.i("gamesdk_expressFeedAdM", "showAd position: " + position + " newIndex: " + newIndex + " size: " + ads.size());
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
     * Serves each waiting row whose index the pool covers, then loads more while the pool is below
     * needLoadSize or the row count. Example: needLoadSize 4, five rows, six ads after two
     * batches; rows 0 to 4 are served and no load follows, since 6 is at least 5 and 4.
     */
    private void updateAd() {
        int adSize = ads.size();
        int callbackSize = callbacks.size();
        if (callbackSize > 0) {
            for (int i = 0; i < adSize && i < callbackSize; i++) {
                if (!loadedFlags.get(i)) {
                    Log.i("gamesdk_expressFeedAdM", "updateAd position: " + positions.get(i) + " size: " + adSize);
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
     * Drops pooled ads, row registrations, slot and loader, so the next loadAd rebuilds the slot
     * from current configuration; needLoadSize and the retry counter are kept.
     */
    public void destroyAd() {
        Log.i("gamesdk_expressFeedAdM", "destroyAd");
        ads.clear();
        callbacks.clear();
        positions.clear();
        loadedFlags.clear();
        adSlot = null;
        adNative = null;
    }

    /**
     * Sends the given event for the current codeId to the ad action report with this list's fixed
     * labels.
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
                "模板信息流",
                "今日头条"
        );
    }

    /**
     * Receives the ad assigned to a row, either at once from showAd or later from updateAd.
     */
    public interface ExpressAdCallback {
        void onAdReady(TTNativeExpressAd ad);
    }
}
