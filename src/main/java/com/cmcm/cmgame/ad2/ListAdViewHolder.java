/*
 * Shows one game-list ad inside a RecyclerView row, using template ads when a template feed id is
 * configured and native feed ads otherwise. loadAndShowAd asks the matching pool manager for the
 * ad assigned to the row's adapter position. The callback then binds it: a template ad is rendered
 * and its view inserted on render success, while a native ad fills an inflated layout. The content
 * layout is collapsed to zero size until an ad is bound, and again on failure or dislike, so an
 * empty row takes no space. Show, click and dislike events go to the ad action report, and show
 * and click also go to PlayLimitUtils.
 */
package com.cmcm.cmgame.ad2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.ArrayList;
import java.util.List;

public class ListAdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Both ids are read once when the holder is created and used for the empty check and in
     * reports.
     */
    private String nativeFeedId = AdIdProvider.getGameListFeedId();
    private String expressFeedId = AdIdProvider.getGameListExpressFeedId();
    /**
     * Holds either the rendered template view or the inflated native layout; each bind clears it
     * first.
     */
    private FrameLayout adContainer;
    private ViewGroup contentLayout;
    /**
     * Inflated on the first native bind and reused for later native binds of this holder.
     */
    private View feedAdView;
    private ImageView imageView;
    private ImageView logoView;
    private TextView descView;
    private TextView titleView;

    public ListAdViewHolder(@NonNull View itemView) {
        super(itemView);
        findViews();
    }

    /**
     * Rows start collapsed so nothing shows before an ad arrives.
     */
    private void findViews() {
        contentLayout = itemView.findViewById(R.id.cmgame_sdk_content_layout);
        adContainer = itemView.findViewById(R.id.cmgame_sdk_ad_container);
        hideContent();
    }

    public void loadAndShowAd(int position) {
        // The row is given up only when both ids are empty; otherwise the check below picks the ad
        // type.
        if (TextUtils.isEmpty(nativeFeedId) && TextUtils.isEmpty(expressFeedId)) {
            Log.e("gamesdk_listAd", "loadAndShowAd error codeId is empty");
            hideContent();
            return;
        }
        // Reads the template id again rather than the field. A new callback is passed on every
        // bind and replaces the one the manager holds for this position.
        if (!TextUtils.isEmpty(AdIdProvider.getGameListExpressFeedId())) {
            ExpressFeedAdManager.getInstance().showAd(position, new ExpressFeedAdManager.ExpressAdCallback() {
                @Override
                public void onAdReady(TTNativeExpressAd ttFeedAd) {
                    bindExpressAd(ttFeedAd, position);
                }
            });
        } else {
            FeedAdManager.getInstance().showAd(position, new FeedAdManager.FeedAdCallback() {
                @Override
                public void onAdReady(TTFeedAd ttFeedAd) {
                    bindNativeAd(ttFeedAd, position);
                }
            });
        }
    }

    /**
     * The row is expanded only in onRenderSuccess, so it stays as it was until rendering succeeds.
     */
    private void bindExpressAd(TTNativeExpressAd ad, int position) {
        if (ad == null) {
            Log.i("gamesdk_listAd", "bindExpressFeedAd error ad is empty and mExpressFeedId: " + expressFeedId);
            hideContent();
            return;
        }
        try {
            // Show and click send events 1 and 2 to the report and notify PlayLimitUtils with 12,
            // where the native path uses 9.
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(android.view.View view, int type) {
                    Log.d("gamesdk_listAd", "bindExpressFeedAd onAdClicked and position: " + position + " mExpressFeedId: " + expressFeedId);
                    reportAction((byte) 2);
                    PlayLimitUtils.notifyGameAdAction("", 12, 2);
                }

                @Override
                public void onAdShow(android.view.View view, int type) {
                    Log.d("gamesdk_listAd", "bindExpressFeedAd onAdShow and position: " + position + " mExpressFeedId: " + expressFeedId);
                    reportAction((byte) 1);
                    PlayLimitUtils.notifyGameAdAction("", 12, 1);
                }

                // Nothing is done on render failure, so the row keeps whatever state it had.
                @Override
                public void onRenderFail(android.view.View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(android.view.View view, float width, float height) {
                    Log.d("gamesdk_listAd", "bindExpressFeedAd onRenderSuccess and position: " + position + " mExpressFeedId: " + expressFeedId);
                    // Clearing first keeps a recycled holder from stacking an earlier ad's view.
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                    adContainer.setVisibility(View.VISIBLE);
                    showContent();
                }

            });

            bindDislike(ad, true);

            //调用render开始渲染广告
            ad.render();
            Log.d("gamesdk_listAd", "bindExpressFeedAd and position: " + position + " type: " + ad.getInteractionType() + " mExpressFeedId: " + expressFeedId);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure only the container is hidden; the content layout keeps its current
            // size.
            adContainer.setVisibility(View.GONE);
            Log.e("gamesdk_listAd", "bindExpressFeedAd error and mExpressFeedId: " + expressFeedId + " message: " + e.getMessage());
        }
    }

    /**
     * With customStyle, a FilterWordDialog listing the ad's filter words is attached, and nothing
     * is attached when there are none. Otherwise the dislike callback is set, which casts the
     * row's context to Activity. Either choice clears the container, reports event 10 with the
     * chosen reason and collapses the row.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        if (customStyle) {
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            FilterWordDialog filterWordDialog = new FilterWordDialog(contentLayout.getContext(), words);
            filterWordDialog.setCallback(new FilterWordDialog.FilterWordCallback() {
                @Override
                public void onSelected(FilterWord filterWord) {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // A null choice is reported with an empty reason.
                    String reason = filterWord != null ? filterWord.getName() : "";
                    reportExpressAction((byte) 10, reason);
                    hideContent();
                }
            });
            ad.setDislikeDialog(filterWordDialog);
        } else {
            ad.setDislikeCallback((Activity) contentLayout.getContext(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    reportExpressAction((byte) 10, value);
                    hideContent();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Unlike the template path, the content is filled synchronously and the row is expanded at
     * once if no step throws.
     */
    public void bindNativeAd(TTFeedAd ad, int position) {
        if (ad == null) {
            Log.i("gamesdk_listAd", "bindNativeFeedAd error ad is empty and mFeedId: " + nativeFeedId);
            hideContent();
            return;
        }
        if (feedAdView == null) {
            initFeedAdViews();
        }
        try {
            // Only the first image is loaded, and only when its URL is non-empty.
            boolean hasImage = ad.getImageList() != null && !ad.getImageList().isEmpty();
            if (hasImage && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(GameSdkGlobals.getAppContext(), ad.getImageList().get(0).getImageUrl(), imageView);
            }
            descView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoView.setImageBitmap(ad.getAdLogo());
            // The image alone serves as both the click-view list and the creative-view list.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(imageView);
            adContainer.removeAllViews();
            adContainer.addView(feedAdView);
            ad.registerViewForInteraction(contentLayout, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    Log.d("gamesdk_listAd", "onAdClicked and position: " + position + " mFeedId: " + nativeFeedId);
                    reportFeedAction((byte) 2);
                    PlayLimitUtils.notifyGameAdAction("", 9, 2);
                }

                // A creative click is reported the same way as a plain click.
                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    Log.d("gamesdk_listAd", "onAdCreativeClick and position: " + position + " mFeedId: " + nativeFeedId);
                    reportFeedAction((byte) 2);
                    PlayLimitUtils.notifyGameAdAction("", 9, 2);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    Log.d("gamesdk_listAd", "onAdShow and position: " + position + " mFeedId: " + nativeFeedId);
                    reportFeedAction((byte) 1);
                    PlayLimitUtils.notifyGameAdAction("", 9, 1);
                }
            });
            showContent();
            Log.d("gamesdk_listAd", "bindAd and pos: " + position + " type: " + ad.getInteractionType()
                            + " title: " + ad.getTitle()
                            + " desc: " + ad.getDescription()
                            + " url: " + (hasImage ? ad.getImageList().get(0).getImageUrl() : "")
            );
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gamesdk_listAd", "bindAd error and mFeedId: " + nativeFeedId + " message: " + e.getMessage());
            hideContent();
        }
    }

    /**
     * Restores the full width and wrapped height that hideContent zeroes, then makes the layout
     * visible.
     */
    private void showContent() {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Zero size as well as GONE collapses the row, so the list leaves no gap.
     */
    private void hideContent() {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.height = 0;
        layoutParams.width = 0;
        contentLayout.setVisibility(View.GONE);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Inflated without a parent; bindNativeAd attaches it to adContainer.
     */
    private void initFeedAdViews() {
        feedAdView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.cmgame_sdk_native_feed_ad_layout, null);
        imageView = feedAdView.findViewById(R.id.cmgame_sdk_flow_ad_image);
        logoView = feedAdView.findViewById(R.id.cmgame_sdk_ad_logo);
        descView = feedAdView.findViewById(R.id.cmgame_sdk_ad_desc);
        titleView = feedAdView.findViewById(R.id.cmgame_sdk_ad_title);
    }

    /**
     * Native feed events use nativeFeedId and the native ad-type label.
     */
    private void reportFeedAction(byte event) {
        AdActionReport report = new AdActionReport();
        report.reportAd(
                "",
                nativeFeedId,
                "",
                event,
                "游戏列表信息流",
                "游戏列表信息流",
                "信息流",
                "今日头条"
        );
    }

    private void reportAction(byte event) {
        reportExpressAction(event, "");
    }

    /**
     * Template events use expressFeedId; reason carries the dislike choice and is empty for show
     * and click.
     */
    private void reportExpressAction(byte event, String reason) {
        AdActionReport report = new AdActionReport();
        report.reportAd(
                "",
                expressFeedId,
                reason,
                event,
                "游戏列表信息流",
                "游戏列表信息流",
                "模板信息流",
                "今日头条"
        );
    }
}
