/*
 * Keeps at most one loaded full-screen video ad ready and shows it on request. loadAd runs only
 * when no load is in flight and no ad is held. It stores the loaded ad and attaches a listener
 * that reports each event, and closing the ad calls the caller's close listener and starts the
 * next load. show plays the held ad and clears it, or on a miss reports action 4 and starts a
 * load. The isSupplement flag, set by show, chooses the position label used in every later report.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.cmcm.cmgame.cache.AdCloseListener;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;

public class FullScreenVideoAd {
    private Activity activity;
    private TTFullScreenVideoAd videoAd = null;
    private TTAdNative adNative;
    private AdSlot adSlot;
    private String adId = "";
    private String gameName = "";
    private String gameId;
    /**
     * loading and hasAd together gate loadAd through canLoad, and both start false.
     */
    private boolean loading = false;
    private boolean hasAd = false;
    private AdCloseListener closeListener;
    private boolean isSupplement = false;
    /**
     * Shared across ads and reset on each onAdShow, so action 5 fires at most once per show.
     */
    private boolean barClicked = false;

    public FullScreenVideoAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * The canLoad guard runs before the empty-id check, so a call made while a load is in flight
     * or an ad is held only logs.
     */
    public void loadAd(final String fullScreenAdId, String gameName, String gameId) {
        if (!canLoad()) {
            Log.d("gamesdk_FullScreen", "loadAd not need to load Ad and mLoading: " + loading + " mHasAd: " + hasAd);
            return;
        }

        if(fullScreenAdId.isEmpty()) {
            return;
        }

        if (adNative == null) {
            // The loader is created from the application context, not from the activity that is
            // stored for showing.
            adNative = TTAdSdk.getAdManager().createAdNative(GameSdkGlobals.getAppContext());
            if (null == adNative) {
                return;
            }
        }
        // The slot is rebuilt on first use or when the id changes. adId starts as an empty string,
        // so equals never sees a null field.
        if (adSlot == null
                || !this.adId.equals(fullScreenAdId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(fullScreenAdId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(1)
                    .build();
        }

        Log.d("gamesdk_FullScreen", "loadAd mFullScreenAdID: " + fullScreenAdId);
        adId = fullScreenAdId;
        this.gameName = gameName;
        this.gameId = gameId;
        // loading is set before the asynchronous request and cleared by both the error and the
        // load callbacks, so a second loadAd in between is ignored.
        loading = true;
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("gamesdk_FullScreen", "loadAd onError mFullScreenAdID: "
                        + adId + " code: " + code + " message: " + message);
                reportEvent((byte) 21);
                // The error label depends on isSupplement as last set by show.
                String adPosition = isSupplement ? "全屏视频补量" : "游戏内全屏视频";
                new H5ErrorReport().markImmediate().setNetwork()
                        .setUrl(adPosition)
                        .setErrorCode(code).setErrorMessage(message).report();
                loading = false;
                hasAd = false;
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d("gamesdk_FullScreen", "FullVideoAd loaded");
                loading = false;
                // A null ad clears hasAd, so the next loadAd can run.
                if (ad == null) {
                    hasAd = false;
                    return;
                }
                hasAd = true;
                videoAd = ad;
                // 设置全屏广告互动监听回调
                videoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd
                        .FullScreenVideoAdInteractionListener() {
                    boolean completed = false;

                    @Override
                    public void onAdShow() {
                        completed = false;
                        barClicked = false;
                        Log.d("gamesdk_FullScreen", "FullVideoAd show");
                        reportEvent((byte) 1);
                        PlayLimitUtils.notifyGameAdAction(FullScreenVideoAd.this.gameId, 4, 1);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("gamesdk_FullScreen", "FullVideoAd bar click");
                        // 每次展示后的首次点击额外上报一次
                        if (!barClicked) {
                            reportEvent((byte) 5);
                        }
                        barClicked = true;
                        reportEvent((byte) 2);
                        PlayLimitUtils.notifyGameAdAction(FullScreenVideoAd.this.gameId, 4, 2);
                    }

                    // After the caller is notified, a new load starts with the stored ids. show
                    // has already cleared hasAd, so canLoad lets this load through.
                    @Override
                    public void onAdClose() {
                        Log.d("gamesdk_FullScreen", "FullVideoAd close");
                        reportEvent((byte) 20);
                        PlayLimitUtils.notifyGameAdAction(FullScreenVideoAd.this.gameId, 4, 3);
                        if (closeListener != null) {
                            closeListener.onClosed();
                        }
                        loadAd(adId, FullScreenVideoAd.this.gameName, FullScreenVideoAd.this.gameId);
                    }

                    @Override
                    public void onVideoComplete() {
                        completed = true;
                        Log.d("gamesdk_FullScreen", "FullVideoAd complete");
                        reportEvent((byte) 22);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("gamesdk_FullScreen", "FullVideoAd skipped");
                        reportEvent((byte) 25);
                        PlayLimitUtils.notifyGameAdAction(FullScreenVideoAd.this.gameId, 4, 4);
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d("gamesdk_FullScreen", "FullVideoAd video cached");
            }
        });
    }

    /**
     * Reports use the fixed key key_ad_tt, the current adId and gameName, and a position label
     * that follows isSupplement.
     */
    private void reportEvent(byte action) {
        String adPosition = isSupplement ? "全屏视频补量" : "游戏内全屏视频";
        new AdActionReport().reportAd("key_ad_tt", this.adId, this.gameName, action, adPosition, this.gameName, "全屏视频", "今日头条");
    }

    /**
     * The listener and the supplement flag are stored first. So even a miss changes the labels of
     * later reports and decides which listener a later close notifies.
     */
    public boolean show(boolean isSupplement, AdCloseListener listener) {
        closeListener = listener;
        this.isSupplement = isSupplement;
        end:
        {
            if (videoAd == null || activity == null) {
                break end;
            }
            videoAd.showFullScreenVideoAd(activity);
            // Clears hasAd so the next loadAd is allowed, and drops the shown videoAd so a show
            // before the next load arrives takes the miss path.
            hasAd = false;
            videoAd = null;
            return true;
        }

        // On a miss (no ad, or no activity), action 4 is reported and a load is tried. That load
        // is skipped if one is already running, or if an ad is held but the activity is null,
        // because hasAd is still true.
        reportEvent((byte) 4);
        loadAd(adId, gameName, gameId);
        return false;
    }

    private boolean canLoad() {
        return !loading && !hasAd;
    }

    /**
     * Drops the activity, the slot, the loader and the ad, but keeps loading and hasAd, which
     * still gate loadAd.
     */
    public void destroy() {
        activity = null;
        adSlot = null;
        adNative = null;
        videoAd = null;
    }
}
