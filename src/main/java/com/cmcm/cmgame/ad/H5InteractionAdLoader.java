/*
 * Loads one template interstitial ad from the bytedance open ad SDK and shows it over the game
 * activity while a game is loading. loadInteractionAd builds or reuses an AdSlot, creates the
 * TTAdNative handle on first use, and requests one express interstitial. When the ad loads, the
 * first one gets the shared interaction listener and is rendered; render success calls
 * showExpressAd, which shows the ad unless the activity's quit dialog is open. Dismissal is
 * forwarded to the caller's AdDismissListener. Show, click, dismiss and failure events go to
 * AdActionReport and PlayLimitUtils. adSlot, codeId and ttAdNative persist between calls.
 */
package com.cmcm.cmgame.ad;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.cache.AdDismissListener;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.LogUtils;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.List;

/**
 * Description : 游戏加载模板插屏广告
 */
public class H5InteractionAdLoader {

    /**
     * Supplies the game name and id once, is the host passed to the SDK, and is asked whether its
     * quit dialog is open before showing.
     */
    private H5GameActivity activity;
    /**
     * Both values are copied in the constructor, so later changes in the activity do not reach
     * reports or play-limit notifications.
     */
    private String gameName = "";
    private String gameId = "";
    private TTAdNative        ttAdNative;
    private TTNativeExpressAd nativeExpressAd;
    private AdSlot            adSlot;
    /**
     * Id of the most recent load; it decides whether adSlot can be reused, and every report sends
     * it, even for events from an ad loaded under an earlier id.
     */
    private String codeId;
    /**
     * Created lazily once and attached to every ad loaded afterwards.
     */
    private TTNativeExpressAd.AdInteractionListener interactionListener;

    /**
     * Replaced on every call that passes the empty-id check, so dismissing an older ad notifies
     * the newest callback.
     */
    private AdDismissListener dismissCallback;

    public H5InteractionAdLoader(H5GameActivity activity) {
        this.activity = activity;
        this.gameName = activity.getGameNameShow();
        this.gameId = activity.getGameId();
    }

    /**
     * A null or empty adId returns before the callback is stored or anything is requested.
     */
    public void loadInteractionAd(String adId, AdDismissListener dismissCallback) {
        if (TextUtils.isEmpty(adId)) {
            Log.d("gamesdk_gload_AD", "loadInteraction codeId is empty");
            return;
        }
        this.dismissCallback = dismissCallback;
        Log.d("gamesdk_gload_AD", "loadInteraction ADId:" + adId);
        // 320 by 0 is the fallback size used when AdIdProvider has no express interstitial config.
        float express_width  = 320;
        float express_height = 0;
        if (AdIdProvider.getExpressInteractionConfig() != null) {
            express_height = AdIdProvider.getExpressInteractionConfig().getExpress_height();
            express_width = AdIdProvider.getExpressInteractionConfig().getExpress_width();
        }
        // The slot is rebuilt only on the first call or when the id changes. Loading "A" and then
        // "A" again reuses the slot, so new config sizes are not applied. codeId is set together
        // with adSlot, so it is non-null here.
        if (adSlot == null || !codeId.equals(adId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setExpressViewAcceptedSize(express_width, express_height)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        // Assigned after the comparison above so that the comparison sees the previous id.
        codeId = adId;
        // If creation throws, the handle stays null, this call returns at the next check, and
        // creation is tried again on the next call.
        if (ttAdNative == null) {
            try {
                ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ttAdNative == null) {
            return;
        }
        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative
                .NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_gload_AD", "loadInteraction  onError - code: " + code + " message: " + message);
                // Action 21 marks a load failure; an immediate network error report is also sent.
                reportEvent((byte) 21);
                new H5ErrorReport().markImmediate().setNetwork().setUrl("游戏加载模板插屏").setErrorCode(code).setErrorMessage(message).report();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first ad is used. The listener is attached before render() so that
                // render success or failure reaches it.
                if (!list.isEmpty()) {
                    LogUtils.logDebug("gamesdk_gload_AD", "loadInteraction load success express : " + list.size());
                    nativeExpressAd = list.get(0);
                    setAdListener(nativeExpressAd);
                    nativeExpressAd.render();
                    list.clear();
                }
            }
        });
    }

    private void setAdListener(final TTNativeExpressAd ad) {
        if (ad == null) {
            return;
        }
        if (interactionListener == null) {
            createInteractionListener();
        }
        ad.setExpressInteractionListener(interactionListener);
    }

    private void createInteractionListener() {
        interactionListener = new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.d("gamesdk_gload_AD", "onAdDismiss");
                if (dismissCallback != null) {
                    dismissCallback.onAdDismiss();
                }
                // 11 is the placement passed to PlayLimitUtils here; the last argument is 1 for
                // show, 2 for click and 3 for dismiss.
                PlayLimitUtils.notifyGameAdAction(gameId, 11, 3);
            }

            @Override
            public void onAdClicked(View view, int type) {
                // Report actions used here: 2 for click, 1 for show, 40 for render failure.
                reportEvent((byte) 2);
                PlayLimitUtils.notifyGameAdAction(gameId, 11, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                PlayLimitUtils.notifyGameAdAction(gameId, 11, 1);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                reportEvent((byte) 40);
                LogUtils.logDebug("gamesdk_gload_AD", "express onRenderFail:" + code + ":" + message);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Showing is driven from render success, so an ad is displayed only after it has
                // rendered; the boolean result is ignored.
                showExpressAd();
            }
        };
    }

    /**
     * Returns false when no ad is held or showing throws. It still returns true when showing is
     * skipped because the quit dialog is open.
     */
    private boolean showExpressAd() {
        LogUtils.logDebug("gamesdk_gload_AD", "bindAd");
        if (nativeExpressAd == null) {
            return false;
        }
        try {
            // A skipped ad is not shown later by this class.
            if (activity.isQuitDialogShowing()) {
                LogUtils.logDebug("gamesdk_gload_AD", "isQuitDialogIsShowing");
            } else {
                LogUtils.logDebug("gamesdk_gload_AD", "showGameLooading_EIAD");
                nativeExpressAd.showInteractionExpressAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The title field is always empty, and codeId is the latest requested id.
     */
    private void reportEvent(byte action) {
        new AdActionReport().reportAd(gameName, codeId, "", action,
                                      "游戏加载模板插屏", gameName, "模板插屏", "今日头条");
    }
}
