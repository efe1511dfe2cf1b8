/*
 * Loads and shows one template banner ad from the imported openadsdk ad SDK inside a container
 * that the caller supplies. loadAd requests a banner and binds a shared interaction listener and a
 * dislike callback to the first result, then renders it. onRenderSuccess stores the rendered view
 * in adView. showAd and renderAd put adView into the container and at once start the next load, so
 * a fresh view is being prepared, while state records whether a show is waiting for a render to
 * finish. showAd returns true only after setContainer has been called, and event reports read the
 * codeId and gameName that loadAd set last.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.LogUtils;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.List;

public class ExpressBannerAd {
    private String codeId;
    private String gameName;
    private String gameId;
    private View adView;
    private TTAdNative adNative;
    private Activity activity;
    private AdSlot adSlot;
    private ViewGroup container;
    // 1: 已展示, 2: 等待渲染完成后展示, 3: 未展示
    private int state = 3;
    private TTNativeExpressAd.ExpressAdInteractionListener interactionListener;

    /**
     * The activity is used to create the ad loader and to host the dislike dialog.
     */
    public ExpressBannerAd(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    private void reloadAd() {
        loadAd(codeId, gameName, gameId);
    }

    /**
     * An empty or null codeId only logs and returns, without changing any field, so the earlier
     * slot and ids stay in place.
     */
    public void loadAd(String codeId, String gameName, String gameId) {
        if (TextUtils.isEmpty(codeId)) {
            Log.d("gamesdk_ExpressBanner", "loadBannerAd codeId is empty");

            return;
        } else {
            Log.d("gamesdk_ExpressBanner", "loadBannerAd ADId:" + codeId);
        }

        // When no banner config is available, the defaults are 320 wide and 0 high, and they are
        // passed to the SDK as they are.
        int express_width = 320;
        int express_height = 0;

        if (AdIdProvider.getExpressBannerConfig() != null) {
            express_width = AdIdProvider.getExpressBannerConfig().getExpress_width();
            express_height = AdIdProvider.getExpressBannerConfig().getExpress_height();
        }


        // The slot is rebuilt only on first use or when the code id changes. On the first call
        // this.codeId is still null, but the adSlot == null test is true first, so equals is never
        // reached.
        if (adSlot == null || !this.codeId.equals(codeId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(express_width, express_height)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }

        // The ids are stored before the request is made, so reloadAd and every report made by the
        // listeners use these values.
        this.codeId = codeId;
        this.gameName = gameName;
        this.gameId = gameId;

        // A failure to create the loader is only printed, and the null check that follows then
        // ends the load without a callback.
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
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_ExpressBanner", "loadExpressBannerAd  onError - code: " +
                        code + " message: " + message);
                // A load failure is reported twice: once as ad action 21 and once as an immediate
                // network error labelled with the banner source.
                reportEvent((byte) 21);
                new H5ErrorReport().markImmediate().setNetwork()
                        .setUrl("模板banner")
                        .setErrorCode(code).setErrorMessage(message).report();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first ad is used. It gets the listeners, it is rendered, and then it is
                // removed from the SDK's list.
                if (list.isEmpty()) {
                    return;
                }
                LogUtils.logDebug("gamesdk_ExpressBanner", "load success express : " + list.size());
                bindDislikeCallback(list);
                //渲染
                list.get(0).render();

                list.remove(0);
            }
        });
    }

    /**
     * Ignores a null or empty list, and otherwise binds only the first ad. The dislike callback
     * empties the container when the user picks a reason, and cancelling does nothing.
     */
    private void bindDislikeCallback(final List<TTNativeExpressAd> expressAds) {
        if (null == expressAds || expressAds.isEmpty()) {
            return;
        }

        TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback =
                new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSelected(int position, String value) {
                        LogUtils.logDebug("gamesdk_ExpressBanner", "express dislike:" + value);
                        container.removeAllViews();
                    }
                };

        // One listener is created and shared by every loaded ad. It reads the current fields, so
        // reports use the latest gameName and codeId.
        if (interactionListener == null) {
            createInteractionListener();
        }

        if (expressAds.size() > 0) {
            expressAds.get(0).setExpressInteractionListener(interactionListener);
            expressAds.get(0).setDislikeCallback(activity, dislikeInteractionCallback);
        }
    }

    private void createInteractionListener() {
        // Clicks and shows are reported as actions 2 and 1 and passed to PlayLimitUtils with type
        // 7. A render failure reports 40 and leaves adView unchanged, so a view that rendered
        // earlier can still be shown.
        interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                reportEvent((byte) 2);
                PlayLimitUtils.notifyGameAdAction(gameId, 7, 2);
            }

            @Override
            public void onAdShow(View view, int type) {
                reportEvent((byte) 1);
                PlayLimitUtils.notifyGameAdAction(gameId, 7, 1);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                reportEvent((byte) 40);
                LogUtils.logDebug("gamesdk_ExpressBanner", "express onRenderFail:" + code + ":" + message);

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Each successful render replaces adView. A show that was waiting (state 2) is
                // completed now through renderAd.
                adView = view;

                if (state == 2) {
                    renderAd();
                }
            }

        };
    }

    /**
     * Acts only when a container is set. Setting state 3 cancels a pending show, so a later render
     * success will not display the ad by itself.
     */
    public void hideAd() {
        if (container != null) {
            container.setVisibility(View.GONE);
            state = 3;
        }
    }

    /**
     * Returns false when there is no container. Otherwise it returns the result of renderAd, which
     * is false while no view is ready and a load has been started.
     */
    public boolean showAd() {
        if (container == null) {
            return false;
        }
        if (!renderAd()) {
            return false;
        } else {
            return true;
        }
    }

    // 显示广告，更新界面
    private boolean renderAd() {
        // Without a container nothing can be shown, so any pending show is dropped.
        if (container == null) {
            state = 3;
            return false;
        }
        // No rendered view exists yet, so the show is marked pending and a load begins.
        // onRenderSuccess will then call renderAd again.
        if (adView == null) {
            state = 2;
            reloadAd();

            return false;
        }
        // adView is not cleared after it is added. The reload below replaces it only once a new
        // render succeeds, so if that load fails, the next show re-adds the same banner.
        try {
            state = 1;
            container.removeAllViews();
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
            reloadAd();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Releases the activity, the listener and the loader. adSlot, adView and container keep their
     * values.
     */
    public void destroy() {
        activity = null;
        interactionListener = null;
        adNative = null;
    }

    private final static String SOURCE = "模板banner";
    /**
     * Every banner event goes through this single report call. It uses the current gameName and
     * codeId, passes gameName twice, and uses SOURCE as both position and type.
     */
    private void reportEvent(final byte actionId) {
        new AdActionReport().reportAd(gameName, codeId, "", actionId, SOURCE, gameName, SOURCE, "今日头条");
    }
}
