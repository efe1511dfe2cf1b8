/*
 * Loads native ads from TTAdSdk into a queue and binds them one at a time into a banner view
 * placed in a container the caller supplies. loadBannerAd stores the code ID and game identity,
 * and later refills reuse them. setContainer must come before show. show inflates the layout once,
 * makes it visible, and binds the ad at the front of the queue. Each successful bind starts a load
 * to refill the queue, while an empty queue starts a load and returns false. Load errors, shows
 * and clicks go to AdActionReport, and shows and clicks also go to PlayLimitUtils.
 */
package com.cmcm.cmgame.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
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

public class NativeBannerAd {
    /**
     * Rebuilt only when a different codeId arrives; otherwise the same slot is reused for every
     * load.
     */
    private AdSlot adSlot;
    private String codeId;
    private TTAdNative adNative;
    /**
     * Ads that are loaded but not yet shown, in arrival order. onNativeAdLoad appends to it and
     * showAd takes from the front.
     */
    private List<TTNativeAd> adList = new ArrayList<>();
    private ViewGroup container;
    private View bannerView;
    private ImageView imageView, logoView;
    private TextView titleView, descView;
    /**
     * Image widths in pixels: largeImageWidth (142dp) is used for image mode 3, and imageWidth
     * (121dp) for every other mode.
     */
    private int largeImageWidth, imageWidth;
    private String gameName;
    private String gameId;
    private String adTitle;
    /**
     * Cleared each time an ad is bound, so onAdShow reports only once per bound ad even when the
     * SDK calls it again.
     */
    private boolean hasReportedShow = false;

    public NativeBannerAd() {
        largeImageWidth = (int) DeviceUtils.dp2px(GameSdkGlobals.getAppContext(), 142.0F);
        imageWidth = (int) DeviceUtils.dp2px(GameSdkGlobals.getAppContext(), 121.0F);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Repeats the last request with the stored codeId and game. Before the first loadBannerAd call
     * codeId is null, so this load stops at the empty check.
     */
    private void loadCurrentAd() {
        loadBannerAd(codeId, gameName, gameId);
    }

    /**
     * An empty codeId returns before anything is stored or loaded.
     */
    public void loadBannerAd(String codeId, String gameName, String gameId) {
        if (TextUtils.isEmpty(codeId)) {
            Log.d("gamesdk_ttBannerAd", "loadBannerAd codeId is empty");
            return;
        }
        Log.d("gamesdk_ttBannerAd", "loadBannerAd ADId:" + codeId);

        // The null adSlot check comes first, so equals is never called on the still-null codeId of
        // the first call. Each slot asks for one ad with 228x150 images and deep links allowed.
        if (adSlot == null || !this.codeId.equals(codeId))
            adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
                    .setImageAcceptedSize(228, 150).setNativeAdType(1).setAdCount(1).build();
        this.codeId = codeId;
        this.gameName = gameName;
        this.gameId = gameId;

        // The native client is made once. If creation throws, it stays null, this load is skipped,
        // and the next call tries again.
        if (adNative == null)
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(GameSdkGlobals.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (adNative == null)
            return;

        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_ttBannerAd", "loadBannerAd ADId onError code: " + code + " message: " + message);
                reportEvent((byte) 21);
                new H5ErrorReport().markImmediate().setNetwork().setUrl("原生banner").setErrorCode(code).setErrorMessage(message).report();
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
                // Loaded ads are appended, so several loads before one show leave several ads
                // queued.
                if (!ads.isEmpty()) {
                    for (TTNativeAd ad : ads) {
                        Log.d("gamesdk_ttBannerAd", "loadBannerAd onNativeAdLoad:" + ad.getTitle() + "," + ad.getImageMode());
                    }
                    adList.addAll(ads);
                }
            }
        });
    }

    public void hide() {
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);
    }

    public boolean show() {
        // Without a container nothing is inflated and false is returned.
        if (container == null)
            return false;

        // The layout is inflated once and reused across shows. It has no parent at inflation, so
        // showAd supplies its layout params when adding it.
        if (bannerView == null)
            inflateView();
        bannerView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        return showAd();
    }

    private void inflateView() {
        bannerView = LayoutInflater.from(container.getContext()).inflate(R.layout.cmgame_sdk_native_banner_layout, null, false);
        imageView = bannerView.findViewById(R.id.cmgame_sdk_image);
        titleView = bannerView.findViewById(R.id.cmgame_sdk_desc_tx);
        descView = bannerView.findViewById(R.id.cmgame_sdk_desc_tx2);
        logoView = bannerView.findViewById(R.id.cmgame_sdk_ad_logo);
    }

    private void setImageWidth(int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        imageView.setLayoutParams(params);

        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        // Puts the logo 15dp in from the image's right edge. At density 2 with the large 284px
        // image, the left margin is 284 - 30 = 254px.
        logoParams.leftMargin = (int) (width - DeviceUtils.dp2px(logoView.getContext(), 15.0F));
        logoView.setLayoutParams(logoParams);
    }

    private boolean showAd() {
        if (adList.isEmpty()) {
            // An empty queue starts a load for a later show and reports that nothing is shown now.
            loadCurrentAd();
            return false;
        }

        try {
            hasReportedShow = false;
            TTNativeAd ad;
            // The ad leaves the queue before binding, so one that fails to bind is not tried
            // again; with none left, the next show loads one.
            ad = adList.remove(0);

            // 图片模式 3 为大图
            if (ad.getImageMode() != 3)
                setImageWidth(imageWidth);
            else
                setImageWidth(largeImageWidth);
            // Only the first image is shown. An ad with no images throws here, and showAd returns
            // false.
            ImageLoader.load(GameSdkGlobals.getAppContext(), ad.getImageList().get(0).getImageUrl(), imageView);

            logoView.setImageBitmap(ad.getAdLogo());

            adTitle = ad.getTitle();
            titleView.setText(adTitle);
            descView.setText(ad.getDescription());

            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(bannerView);

            // The reused bannerView is removed from the container before being added again,
            // because adding a view that still has a parent throws.
            container.removeAllViews();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The banner is fixed at 320dp wide, and its height wraps its content.
            lp.width = (int) DeviceUtils.dp2px(container.getContext(), 320.0F);
            container.addView(bannerView, lp);

            // The banner view serves as both the click list and the creative list, and the
            // container is the view passed to the SDK.
            ad.registerViewForInteraction(container, clickViewList, clickViewList,
                    new TTNativeAd.AdInteractionListener() {

                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            Log.d("gamesdk_ttBannerAd", "NativeBanner  onAdClicked");
                            reportEvent((byte) 2);

                            PlayLimitUtils.notifyGameAdAction(gameId, 3, 2);
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            Log.d("gamesdk_ttBannerAd", "NativeBanner  onAdCreativeClick");
                            reportEvent((byte) 2);

                            PlayLimitUtils.notifyGameAdAction(gameId, 3, 2);
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                            // 每条广告只上报一次展示
                            if (!hasReportedShow) {
                                hasReportedShow = true;
                                Log.d("gamesdk_ttBannerAd", "NativeBanner onAdShow");
                                reportEvent((byte) 1);

                                PlayLimitUtils.notifyGameAdAction(gameId, 3, 1);
                            } else
                                Log.d("gamesdk_ttBannerAd", "NativeBanner onAdShow and not report");
                        }
                    });
            // Each successful bind starts another load, so the next show can find an ad waiting.
            loadCurrentAd();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Drops the views, the queue and the native client but keeps codeId, gameName and adSlot. A
     * later show needs setContainer again, and the next loadBannerAd creates a new client.
     */
    public void release() {
        container = null;
        bannerView = null;
        titleView = descView = null;
        adList.clear();
        adNative = null;
    }

    /**
     * The call sites here pass op 1 for a show, 2 for a click and 21 for a load error.
     */
    private void reportEvent(byte op) {
        // gameName fills two argument positions.
        new AdActionReport().reportAd(gameName, codeId, adTitle, op, "原生banner", gameName, "原生banner", "今日头条");
    }
}
