/*
 * Loads feed ads for one slot id into a queue and binds them one at a time into a view that is
 * inflated on the first show and added to the caller's container. loadAndShowAd records the
 * container and game, and a successful load then calls showAd; preload only fills the queue. The
 * container and game fields are shared between show calls and the asynchronous load callback, so
 * the latest values are the ones used. dismissAd detaches and drops the views, so the next show
 * inflates them again. Show, click and load-error events are reported under codeId with gameName.
 */
package com.cmcm.cmgame.ad2;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Native (non-template) twin of ExpressFeedAd for the game-quit feed ad, used when no template id
 * is set. Each show binds the head of the queue and preloads the next ad.
 */
public class FallbackFeedAd {

    /**
     * adContainer, adView, feedAdView and the image and text views below are all set together by
     * inflateAdView, so they are null until the first show and again after dismissAd.
     */
    private FrameLayout adContainer;
    private View adView;
    private View feedAdView;
    private ImageView imageView;
    private ImageView logoView;
    private TextView titleView;
    private TextView descView;
    /**
     * gameName goes into the ad reports, and gameId goes to PlayLimitUtils on show and click.
     */
    private String codeId, gameName, gameId;
    private ViewGroup parentView;
    private TTAdNative adNative;
    private AdSlot adSlot;
    /**
     * Each successful load replaces the whole content, and each show takes the head out, so an ad
     * is bound at most once.
     */
    private List<TTFeedAd> ads = new ArrayList<>();

    /**
     * codeId names the slot in the AdSlot and in every report and log line.
     */
    public FallbackFeedAd(String codeId) {
        this.codeId = codeId;
    }

    /**
     * 加载广告并显示
     * @param container 父容器
     */
    public void loadAndShowAd(ViewGroup container, String gameName, String gameId) {
        Log.d("gamesdk_ttFeedAd", "loadAndShowAd mCodeId:" + codeId);
        // These are stored for the load callback, which shows the ad only if the load returns a
        // non-empty list; on an error nothing is shown.
        this.parentView = container;
        this.gameName = gameName;
        this.gameId = gameId;
        loadAd(true);
    }

    public void preload() {
        loadAd(false);
    }

    /**
     * show is true only from loadAndShowAd; preloads pass false so that a finished load only
     * refills the queue.
     */
    private void loadAd(final boolean show) {
        Log.d("gamesdk_ttFeedAd", "loadAd mCodeId:" + codeId);
        // The slot and the native loader are built once and reused, because codeId never changes
        // for an instance.
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setAdCount(1)
                    .setUserID("user123")
                    .build();
        }
        if (adNative == null) {
            // If creation throws, the trace is printed and adNative stays null, so this load is
            // skipped and the next load tries to create it again.
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(GameSdkGlobals.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (adNative == null) {
            return;
        }
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_ttFeedAd", "loadAd onError code: " + code + " message: " + message);
                // Event 21 is reported and an immediate network error report carries the code and
                // message; the queue is left as it was.
                reportAdEvent((byte) 21);
                new H5ErrorReport()
                        .markImmediate()
                        .setNetwork()
                        .setUrl("\u6e38\u620f\u9000\u51fa\u4fe1\u606f\u6d41")
                        .setErrorCode(code)
                        .setErrorMessage(message)
                        .report();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null or empty list leaves the queue unchanged and shows nothing.
                if (list != null && !list.isEmpty()) {
                    // Clearing first keeps only the newest batch, so an older unshown ad is
                    // replaced rather than kept behind it.
                    ads.clear();
                    ads.addAll(list);
                    if (show) {
                        // The fields are read when the load finishes, so a showAd or loadAndShowAd
                        // call made meanwhile decides the container and game.
                        showAd(parentView, gameName, gameId);
                    }
                }
            }
        });
    }

    /**
     * Returns false and preloads when nothing is queued. Otherwise binds the head of the queue into
     * the container and preloads the next ad.
     */
    public boolean showAd(ViewGroup container, String gameName, String gameId) {
        parentView = container;
        this.gameName = gameName;
        this.gameId = gameId;
        if (ads.isEmpty()) {
            Log.i("gamesdk_ttFeedAd", "showAd error ad is empty and mCodeId: " + codeId);
            // The empty container is hidden so that no blank area is left, and the preload lets
            // the next call find an ad.
            parentView.setVisibility(View.GONE);
            preload();
            return false;
        }
        // The views are inflated on the first show and again after dismissAd has set adView to
        // null.
        if (adView == null) {
            inflateAdView();
        }

        try {
            TTFeedAd ad = ads.get(0);
            // The ad leaves the queue before binding, so if binding throws it is dropped rather
            // than tried again.
            ads.remove(0);

            // Only the first image is used; if there is none or its URL is empty, the reused image
            // view keeps whatever it showed before.
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()
                    && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(GameSdkGlobals.getAppContext(), ad.getImageList().get(0).getImageUrl(), imageView);
            }
            titleView.setText(ad.getTitle());
            descView.setText(ad.getDescription());
            logoView.setImageBitmap(ad.getAdLogo());

            // A view can have only one parent, so the container is emptied before feedAdView is
            // added again on each show.
            adContainer.removeAllViews();
            adContainer.addView(feedAdView);
            adView.setVisibility(View.VISIBLE);
            // Removing before adding lets a second show into the same container succeed, and it
            // leaves adView as the last child.
            parentView.removeView(adView);
            parentView.addView(adView);
            parentView.setVisibility(View.VISIBLE);

            // As on the list rows, the image is both the click view and the creative view.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(imageView);
            // adContainer is passed as the ad's container, with the image list as both the click
            // views and the creative views; the SDK calls the listener below.
            ad.registerViewForInteraction(adContainer, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    Log.d("gamesdk_ttFeedAd", "onAdClicked and mCodeId: " + codeId);
                    reportAdEvent((byte) 2);
                    // Both click callbacks send the same event 2 and action 2, so a change to one
                    // should be made to both; the gameId used is the one from the latest show.
                    PlayLimitUtils.notifyGameAdAction(FallbackFeedAd.this.gameId, 13, 2);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    Log.d("gamesdk_ttFeedAd", "onAdCreativeClick and mCodeId: " + codeId);
                    reportAdEvent((byte) 2);
                    PlayLimitUtils.notifyGameAdAction(FallbackFeedAd.this.gameId, 13, 2);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    Log.d("gamesdk_ttFeedAd", "onAdShow and mCodeId: " + codeId);
                    reportAdEvent((byte) 1);
                    PlayLimitUtils.notifyGameAdAction(FallbackFeedAd.this.gameId, 13, 1);
                }
            });
            // 再次加载
            preload();
            return true;
        } catch (Exception e) {
            // Any failure while binding hides the container and returns false; the ad already
            // taken from the queue is lost.
            e.printStackTrace();
            parentView.setVisibility(View.GONE);
            Log.e("gamesdk_ttFeedAd", "showAd error and mCodeId: " + codeId + " message: " + e.getMessage());
            return false;
        }
    }

    /**
     * parentView must already be set, because its context inflates both layouts; showAd sets it
     * before calling this.
     */
    private void inflateAdView() {
        adView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        // The item layout's bottom line is hidden here, and feedAdView is the inner layout that
        // each show puts into adContainer.
        adView.findViewById(R.id.cmgame_sdk_ad_bottom_line).setVisibility(View.GONE);
        adContainer = adView.findViewById(R.id.cmgame_sdk_ad_container);
        feedAdView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.cmgame_sdk_native_feed_ad_layout, null);
        imageView = feedAdView.findViewById(R.id.cmgame_sdk_flow_ad_image);
        logoView = feedAdView.findViewById(R.id.cmgame_sdk_ad_logo);
        titleView = feedAdView.findViewById(R.id.cmgame_sdk_ad_title);
        descView = feedAdView.findViewById(R.id.cmgame_sdk_ad_desc);
    }

    /**
     * Acts only after a show has inflated adView. Queued ads are kept for the next show.
     */
    public void dismissAd() {
        if (adView != null) {
            Log.d("gamesdk_ttFeedAd", "dismissAd");
            // The steps hide the views first, then detach them, then drop the references, so that
            // the next show starts from a fresh inflation.
            adView.setVisibility(View.GONE);
            parentView.setVisibility(View.GONE);
            parentView.removeView(adView);
            adContainer.removeAllViews();
            adContainer = null;
            parentView = null;
            adView = null;
        }
    }

    /**
     * Event codes: 1 on show, 2 on click, 21 on load error.
     */
    private void reportAdEvent(byte event) {
        // The game name goes in the scene field, and the gamename and title fields are left empty;
        // the position and type strings are fixed.
        new AdActionReport().reportAd("", codeId, "",
                event, "\u6e38\u620f\u9000\u51fa\u4fe1\u606f\u6d41", gameName,
                "信息流", "今日头条");
    }
}
