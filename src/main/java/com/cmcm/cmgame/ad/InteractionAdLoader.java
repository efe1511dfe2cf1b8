/*
 * Loads one template interstitial ad from the bytedance open ad SDK for the game list, in the same
 * sequence as the game-loading loader. loadInteractionAd reuses the AdSlot while the id is
 * unchanged, creates TTAdNative on first use, and requests one express interstitial. The first
 * loaded ad gets the shared listener and is rendered, and render success shows it over the given
 * activity. Unlike the game-loading loader, it has no dismiss callback and no quit-dialog check,
 * and it passes placement 10 to PlayLimitUtils.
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
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.LogUtils;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.List;

/**
 * Description : 游戏列表模板插屏广告
 */
public class InteractionAdLoader {
    /**
     * Any activity can host the ad; it creates the SDK handle and is passed to
     * showInteractionExpressAd.
     */
    private Activity activity;
    /**
     * Nothing in this class assigns gameName or gameId, so reports and play-limit calls carry
     * these empty strings.
     */
    private String gameName = "";
    private String gameId = "";
    private TTAdNative        ttAdNative;
    private TTNativeExpressAd nativeExpressAd;
    private AdSlot            adSlot;
    /**
     * Id of the latest load; it gates slot reuse and is sent with every report.
     */
    private String            codeId;
    /**
     * Built once, on the first successful load, and shared by all later ads.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener expressListener;

    public InteractionAdLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null or empty adId returns before any state changes.
     */
    public void loadInteractionAd(String adId) {
        if (TextUtils.isEmpty(adId)) {
            Log.d("gamesdk_GL_EI_AD", "loadInteraction codeId is empty");
            return;
        }
        Log.d("gamesdk_GL_EI_AD", "loadInteraction ADId:" + adId);
        // 320 by 0 is used when AdIdProvider has no express interstitial config.
        float express_width  = 320;
        float express_height = 0;
        if (AdIdProvider.getExpressInteractionConfig() != null) {
            express_height = AdIdProvider.getExpressInteractionConfig().getExpress_height();
            express_width = AdIdProvider.getExpressInteractionConfig().getExpress_width();
        }
        // The slot is rebuilt only on the first call or when the id differs from the previous one;
        // codeId is non-null whenever adSlot is.
        if (adSlot == null || !codeId.equals(adId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setExpressViewAcceptedSize(express_width, express_height)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        // Updated after the comparison so that the comparison sees the previous id.
        codeId = adId;
        // A failed creation leaves the handle null, the call returns at the next check, and
        // creation is retried next time.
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
                Log.d("gamesdk_GL_EI_AD", "loadInteraction  onError - code: " + code + " message: " + message);
                // Action 21 is the load-failure event, paired with an immediate network error
                // report.
                reportEvent((byte) 21);
                new H5ErrorReport().markImmediate().setNetwork().setUrl("游戏列表模板插屏").setErrorCode(code).setErrorMessage(message).report();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first ad is kept. The listener is set before render() so that the
                // render callbacks arrive.
                if (!list.isEmpty()) {
                    LogUtils.logDebug("gamesdk_GL_EI_AD", "loadInteraction load success express : " + list.size());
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
        if (expressListener == null) {
            createExpressListener();
        }
        ad.setExpressInteractionListener(expressListener);
    }

    private void createExpressListener() {
        expressListener = new TTNativeExpressAd
                .ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                // 10 is this placement's code for PlayLimitUtils; 2 marks a click and 1 marks a
                // show.
                PlayLimitUtils.notifyGameAdAction(gameId, 10, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                PlayLimitUtils.notifyGameAdAction(gameId, 10, 1);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                // Action 40 records a render failure; nothing retries the load.
                reportEvent((byte) 40);
                LogUtils.logDebug("gamesdk_GL_EI_AD", "express onRenderFail:" + code + ":" + message);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The ad is shown only after rendering succeeds; the result of showExpressAd is
                // not used.
                showExpressAd();
            }
        };
    }

    /**
     * Returns false when there is no ad or showing throws, and true otherwise.
     */
    private boolean showExpressAd() {
        LogUtils.logDebug("gamesdk_GL_EI_AD", "bindAd");
        if (nativeExpressAd == null) {
            return false;
        }

        try {
            nativeExpressAd.showInteractionExpressAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Sends the latest codeId with an empty title and the list-placement labels.
     */
    private void reportEvent(byte action){
        new AdActionReport().reportAd(gameName, codeId, "", action,
                                      "游戏列表模板插屏", gameName,"模板插屏", "今日头条");
    }
}
