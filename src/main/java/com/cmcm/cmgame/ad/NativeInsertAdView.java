/*
 * Shows native interstitial ads inside a container view that the caller supplies, and keeps a
 * queue of loaded ads. The constructor finds the child views, sizes the image and logo, and wires
 * the close area. loadAd stores the ids, drops queued ads, forces a new AdSlot and requests ads,
 * retrying on error. Each loaded batch is appended to nativeAds, and showNextAd takes the head,
 * binds its text and images, and registers click tracking. When the queue is empty, showNextAd
 * requests more. showAd only makes the container visible or gone according to isShowing. hideAd
 * and the close area hide the container and advance to the next ad.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeInsertAdView {

    /**
     * Must contain views with every id looked up in initViews; the close area is used without a
     * null check.
     */
    private ViewGroup container;

    private TTAdNative       ttAdNative;
    /**
     * Rebuilt on every loadNativeAd call; retries and queue refills reuse it through this field.
     */
    private TTAdNative.NativeAdListener nativeAdListener;
    private AdSlot                      adSlot;

    private String gameName;

    private TextView   titleView;
    private TextView   descriptionView;
    private ImageView  adImageView;
    private ImageView  iconImageView;
    private ImageView  logoImageView;
    private Button     downloadButton;
    private Button     detailButton;
    /**
     * Loaded ads not yet displayed; the head is removed once it is bound.
     */
    private List<TTNativeAd> nativeAds = new ArrayList<>();

    /**
     * After the constructor this list always holds one entry and nothing removes it, so
     * hasAdPriorities is always true.
     */
    private List<String> adPriorities = new ArrayList<>();
    /**
     * Counts re-requests after errors; it is reset whenever a request is issued, an ad is shown,
     * or retries are used up.
     */
    private int          retryCount   = 0;
    /**
     * True once an ad has been bound into the views. It becomes false when the queue empties, a
     * load returns nothing, or retries run out, and showContainer reads it.
     */
    private boolean      isShowing    = false;
    /**
     * Lets only the first onAdShow of each registered ad be reported.
     */
    private boolean      adShown      = false;
    private String       adPosId;
    private String       gameId;

    public NativeInsertAdView(ViewGroup container) {
        this.container = container;
        Log.d("gamesdk_InterAD", "mGameName - " + gameName);
        initAdPriorities();
        initViews();
    }

    /**
     * adPosId must be non-null because loadNativeAd calls isEmpty on it. Nothing can be shown
     * until a load has bound an ad.
     */
    public void loadAd(String adPosId, String gameName, String gameId) {
        this.adPosId = adPosId;
        this.gameName = gameName;
        this.gameId = gameId;
        clearAndLoad();
    }

    private boolean hasAdPriorities() {
        return adPriorities != null && !adPriorities.isEmpty();
    }

    /**
     * Adds the default entry only when the list is empty.
     */
    private void initAdPriorities() {
        if (adPriorities.isEmpty()) {
            adPriorities.add("key_ad_tt");
            Log.d("gamesdk_InterAD", "initAdPriority default ad：key_ad_tt");
        }
    }

    private void initViews() {
        adImageView = container.findViewById(R.id.cmgame_sdk_image_view_ad);
        iconImageView = container.findViewById(R.id.cmgame_sdk_icon_ad);
        titleView = container.findViewById(R.id.cmgame_sdk_ad_title);
        descriptionView = container.findViewById(R.id.cmgame_sdk_text_ad);
        downloadButton = container.findViewById(R.id.cmgame_sdk_button_ad_download);
        detailButton = container.findViewById(R.id.cmgame_sdk_button_ad_detail);
        logoImageView = container.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);
        RelativeLayout closeButton = container.findViewById(R.id.cmgame_sdk_close_button_area);
        // INVISIBLE keeps the container's layout space. showNextAd then binds the next queued ad
        // or starts a new request.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    container.setVisibility(View.INVISIBLE);
                    showNextAd();
                }
            }
        });

        adjustLayout();
    }

    /**
     * 按屏幕宽度调整广告图高度，并让广告 logo 贴在图片底部。
     */
    private void adjustLayout() {
        // The image height is 0.527 of the screen width. For a 1080 px screen that is 569 px; at
        // density 3 the logo margin is 569 − 90 = 479, which puts the logo 30 dp above the image's
        // bottom edge.
        int adImageViewHeight = (int) (DeviceUtils.getScreenWidth(GameSdkGlobals.getAppContext()) * 0.527);
        // The cast requires the image and logo views to sit in a RelativeLayout.
        RelativeLayout.LayoutParams adImageViewLayoutParams = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
        adImageViewLayoutParams.height = adImageViewHeight;
        adImageView.setLayoutParams(adImageViewLayoutParams);

        int   marginTop                         = (int) (adImageViewHeight - DeviceUtils.dp2px(GameSdkGlobals.getAppContext(), 30));
        RelativeLayout.LayoutParams logoImageViewLayoutParams = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
        logoImageViewLayoutParams.topMargin = marginTop;
        logoImageView.setLayoutParams(logoImageViewLayoutParams);
    }

    private void clearAndLoad() {
        // Queued ads belong to the previous id, so they are dropped.
        nativeAds.clear();
        //需要更新当前的id，所以置为null
        adSlot = null;
        loadNativeAd();
    }

    private void loadNativeAd() {
        if (adPosId.isEmpty()) {
            return;
        }
        // After clearAndLoad, adSlot is null, so this branch always runs and also recreates the
        // SDK handle. If creation throws, the handle keeps its previous value, and the request
        // below is skipped while it is null.
        if (ttAdNative == null || adSlot == null) {
            try {
                ttAdNative = TTAdSdk.getAdManager().createAdNative(GameSdkGlobals.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fixed settings: one ad per request, an image size of 720 by 380, and constant reward
            // and user values.
            adSlot = new AdSlot.Builder().setCodeId(adPosId).setSupportDeepLink(true)
                    .setNativeAdType(AdSlot.TYPE_INTERACTION_AD).setImageAcceptedSize(720, 380)
                    .setRewardName("金币").setRewardAmount(3).setAdCount(1)
                    .setUserID("user123")
                    .build();

            Log.d("gamesdk_InterAD", "initAd mTTPosId: " + adPosId);
        }
        nativeAdListener = new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_InterAD", "loadH5Interaction onError - code: " + code + " message: " + message);
                // Up to 3 re-requests after a failure. Errors 1 to 3 raise retryCount to 1, 2 and
                // 3 and request again; the fourth error sees 3, resets the count, clears isShowing
                // and reports action 21.
                if (retryCount < 3) {
                    retryCount++;
                    if (ttAdNative != null) {
                        ttAdNative.loadNativeAd(adSlot, nativeAdListener);
                    }
                } else {
                    retryCount = 0;
                    isShowing = false;
                    reportEvent((byte) 21);
                    new H5ErrorReport().markImmediate().setNetwork().setUrl("游戏内插屏").setErrorCode(code).setErrorMessage(message).report();
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // New ads are appended to the queue and the head is displayed at once. An empty or
                // null list only clears isShowing and requests nothing more.
                if (list != null && list.size() > 0) {
                    nativeAds.addAll(list);
                    for (TTNativeAd ad : nativeAds) {
                        Log.d("gamesdk_InterAD", "loadH5Interaction onNativeAdLoad mTTPosId: "
                                + adPosId + " size: " + ad.getTitle());
                    }
                    showNextAd();
                } else {
                    isShowing = false;
                }
            }
        };
        if (ttAdNative != null) {
            ttAdNative.loadNativeAd(adSlot, nativeAdListener);
        }
        // Reset right after issuing the request, so each fresh load starts with a full retry
        // budget.
        retryCount = 0;
    }

    private void registerAdView(TTNativeAd ad) {
        // Reset so that the first onAdShow of this ad is reported.
        adShown = false;
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adImageView);
        clickViews.add(downloadButton);
        clickViews.add(detailButton);
        clickViews.add(iconImageView);
        clickViews.add(titleView);
        clickViews.add(descriptionView);
        // The same list is passed as both click and creative views, so either callback reports
        // action 2 and placement 5.
        ad.registerViewForInteraction(container, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd nativeAd) {
                Log.d("gamesdk_InterAD", "onAdClicked");
                String adTitle = "";
                if (nativeAd != null) {
                    adTitle = nativeAd.getTitle();
                }
                reportEvent((byte) 2, adTitle);
                PlayLimitUtils.notifyGameAdAction(gameId, 5, 2);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                Log.d("gamesdk_InterAD", "onAdCreativeClick");
                String adTitle = "";
                if (nativeAd != null) {
                    adTitle = nativeAd.getTitle();
                }
                reportEvent((byte) 2, adTitle);
                PlayLimitUtils.notifyGameAdAction(gameId, 5, 2);
            }

            @Override
            public void onAdShow(TTNativeAd nativeAd) {
                String adTitle = "";
                if (nativeAd != null) {
                    adTitle = nativeAd.getTitle();
                }
                // Later onAdShow calls for the same registration are only logged.
                if (!adShown) {
                    adShown = true;
                    Log.d("gamesdk_InterAD", "onAdShow mTTPosId: " + adPosId);
                    reportEvent((byte) 1, adTitle);
                    PlayLimitUtils.notifyGameAdAction(gameId, 5, 1);
                } else {
                    Log.d("gamesdk_InterAD", "onAdShow and not report");
                }
            }
        });
    }

    private void reportEvent(byte action) {
        reportEvent(action, "");
    }

    /**
     * Action codes used in this class: 21 for load failure, 4 when showAd has nothing to show, 1
     * for show, 2 for click.
     */
    private void reportEvent(byte action, String adTitle) {
        new AdActionReport().reportAd(gameName, adPosId, adTitle, action,
                                      "游戏内插屏", gameName, "插屏", "今日头条");
    }

    /**
     * Images load only when a URL is present. An exception stops the remaining binding but keeps
     * the views already set, and showNextAd still registers and removes the ad.
     */
    private void bindAdView(TTNativeAd ad) {
        if (ad == null) {
            return;
        }

        try {
            Log.d("gamesdk_InterAD", "bindTouTiaoAd mTTPosId: " + adPosId);
            if (ad.getIcon() != null
                    && !TextUtils.isEmpty(ad.getIcon().getImageUrl())) {
                ImageLoader.load(GameSdkGlobals.getAppContext(), ad.getIcon().getImageUrl(),
                                 iconImageView);
            }
            if (ad.getImageList() != null
                    && ad.getImageList().size() > 0
                    && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(GameSdkGlobals.getAppContext(),
                                 ad.getImageList().get(0).getImageUrl(), adImageView);
            }
            descriptionView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoImageView.setImageBitmap(ad.getAdLogo());

            // Download-type ads show the download button; every other type shows the detail
            // button.
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                downloadButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示广告
     */
    public boolean showAd(Activity activity) {
        // hasAdPriorities is always true here, so the result is that of showContainer; the
        // activity argument is not read.
        return hasAdPriorities() && showContainer(activity);
    }

    private boolean showContainer(Activity activity) {
        // With nothing bound, the container is GONE, action 4 is reported and no load is started.
        container.setVisibility(isShowing ? View.VISIBLE : View.GONE);
        if (!isShowing) {
            reportEvent((byte) 4);
        }
        return isShowing;
    }

    /**
     * 隐藏广告
     */
    public boolean hideAd() {
        // Advances only when the container is VISIBLE; if it is INVISIBLE after a close or GONE,
        // the method returns false and does nothing.
        if (container != null) {
            if (container.getVisibility() == View.VISIBLE) {
                container.setVisibility(View.INVISIBLE);
                showNextAd();
                return true;
            }
        }
        return false;
    }

    /**
     * Binds, registers and then removes the head. isShowing is set before the container becomes
     * visible, and visibility is applied later by showAd.
     */
    private void showNextAd() {
        try {
            if (nativeAds != null && nativeAds.size() > 0) {
                isShowing = true;
                TTNativeAd ad = nativeAds.get(0);
                bindAdView(ad);
                registerAdView(ad);
                nativeAds.remove(ad);
                retryCount = 0;
            } else {
                isShowing = false;
                // Refills with the existing slot and listener; if any of them is null, for example
                // after release, loadNativeAd rebuilds them.
                if (ttAdNative != null && adSlot != null && nativeAdListener != null) {
                    ttAdNative.loadNativeAd(adSlot, nativeAdListener);
                    retryCount = 0;
                } else {
                    loadNativeAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued ads and views are kept; a later refill goes through loadNativeAd and recreates what
     * is cleared here.
     */
    public void release() {
        adSlot = null;
        ttAdNative = null;
        nativeAdListener = null;
    }
}
