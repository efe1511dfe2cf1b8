/*
 * Loads template-rendered feed ads through TTAdNative into a queue and shows the head of that
 * queue inside a container the caller supplies. loadAndShowAd stores the container and game, then
 * loadAd builds the AdSlot and TTAdNative on first use and requests one ad. When the ad arrives
 * the queue is replaced, and if showing was asked for and a container is still set, showAd runs.
 * showAd takes an ad off the queue, attaches the inflated wrapper view and starts a render. A
 * successful render puts the rendered view into adContainer and calls preload, so the next showAd
 * can take an ad at once. dismissAd detaches the wrapper and nulls the views, so a render that
 * finishes later is dropped.
 */
package com.cmcm.cmgame.ad2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.report.AdActionReport;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.DisplayUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲模板化信息流广告封装，广告渲染成功后会预加载下一条广告
 */
public class ExpressFeedAd {

    /**
     * Inner frame of adView that holds the rendered ad; null until inflateAdView runs and again
     * after dismissAd.
     */
    private FrameLayout adContainer;
    /**
     * Wrapper view inflated once and reused by every showAd until dismissAd clears it.
     */
    private View  adView;
    private String codeId, gameName, gameId;
    private ViewGroup parentView;
    private TTAdNative adNative;
    /**
     * Built on the first loadAd and reused afterwards, so the screen width and the size config are
     * read only once.
     */
    private AdSlot adSlot;
    /**
     * Ads loaded but not yet shown; each load replaces the contents and each showAd removes the
     * first entry.
     */
    private List<TTNativeExpressAd> ads = new ArrayList<>();

    public ExpressFeedAd(String codeId) {
        this.codeId = codeId;
    }

    /**
     * 加载广告并显示
     * @param container 父容器
     */
    public void loadAndShowAd(ViewGroup container, String gameName, String gameId){
        Log.d("gamesdk_ttExpressFeedAd", "loadAndShowAd mCodeId:" + codeId);
        this.parentView = container;
        this.gameName = gameName;
        this.gameId = gameId;
        // 显示
        loadAd(true);
    }

    public void preload() {
        loadAd(false);
    }

    /**
     * With show true the loaded ad is displayed in parentView; with false it only fills the queue.
     */
    public void loadAd(boolean show){
        Log.d("gamesdk_ttExpressFeedAd", "loadAd mCodeId:" + codeId);
        if(adSlot == null){
            // 默认按屏幕宽度计算广告尺寸，有配置时使用配置中的尺寸
            float expressViewAcceptedWidth = DisplayUtils.getScreenWidthDp(GameSdkGlobals.getAppContext()) - 70;
            // A 360dp screen gives 290; a screen of 70dp or less would give zero or below, so 290
            // is used instead.
            expressViewAcceptedWidth = expressViewAcceptedWidth > 0 ? expressViewAcceptedWidth : 290;
            float expressViewAcceptedHeight = 235;

            // When a config exists it replaces both the computed width and the default height of
            // 235.
            if (AdIdProvider.getGameQuitExpressFeedConfig() != null) {
                expressViewAcceptedWidth = AdIdProvider.getGameQuitExpressFeedConfig().getExpress_width();
                expressViewAcceptedHeight = AdIdProvider.getGameQuitExpressFeedConfig().getExpress_height();
            }

            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressViewAcceptedWidth, expressViewAcceptedHeight) //期望模板广告view的size,单位dp
                    .setImageAcceptedSize(600, 150)
                    .build();
        }
        if(adNative == null){
            // A failure here is only printed and adNative stays null, so the next loadAd tries to
            // create it again.
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(GameSdkGlobals.getAppContext());
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // 广告对象为 null，直接返回
        if (adNative == null) {
            return;
        }

        adNative.loadNativeExpressAd(adSlot,new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("gamesdk_ttExpressFeedAd", "loadAd onError code: "+code+" message: "+message);
                // Reports event code 21 with the game name, then sends an immediate network error
                // report with the SDK's code and message.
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
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result leaves the queue and the container untouched.
                if(!list.isEmpty()) {
                    for(TTNativeExpressAd ad : list) {
                        Log.d("gamesdk_ttExpressFeedAd", "loadAd onNativeAdLoad imageMode: " + ad.getImageMode()
                                        + " type:" + ad.getInteractionType());
                    }
                    // Only the newest result is kept, so ads that were queued and never shown are
                    // dropped.
                    ads.clear();
                    ads.addAll(list);
                    // A dismissAd since loadAndShowAd cleared parentView: the ad stays queued.
                    if(show && parentView != null){
                        showAd(parentView, gameName, gameId);
                    }
                }
            }
        });
    }

    public boolean showAd(ViewGroup container, String gameName, String gameId) {
        parentView = container;
        this.gameName = gameName;
        this.gameId = gameId;
        // With nothing queued the container is hidden and a load starts without showing, so the
        // caller has to call showAd again to display anything.
        if(ads.isEmpty()){
            Log.i("gamesdk_ttExpressFeedAd", "showAd error ad is empty and mCodeId: "+codeId);
            parentView.setVisibility(View.GONE);
            preload();
            return false;
        }
        if(adView == null) {
            // Inflation uses parentView's context, which is why parentView is assigned above
            // before this call.
            inflateAdView();
        }

        try {
            TTNativeExpressAd ad = ads.get(0);
            // The ad leaves the queue before rendering, so each ad is used for at most one showAd.
            ads.remove(0);

            // 显示
            adView.setVisibility(View.VISIBLE);
            // Removing the view first lets the same wrapper be added to this container again.
            // addView throws if the view still has another parent, and the catch below turns that
            // into a false return.
            parentView.removeView(adView);
            parentView.addView(adView);
            parentView.setVisibility(View.VISIBLE);

            // Reads the outer gameId when the event fires, not the value at show time.
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.d("gamesdk_ttExpressFeedAd", "onAdClicked and mCodeId: "+codeId);
                    reportAdEvent((byte) 2);
                    PlayLimitUtils.notifyGameAdAction(ExpressFeedAd.this.gameId, 14, 2);
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d("gamesdk_ttExpressFeedAd", "onAdShow and mCodeId: "+codeId);
                    reportAdEvent((byte) 1);
                    PlayLimitUtils.notifyGameAdAction(ExpressFeedAd.this.gameId, 14, 1);
                }

                @Override
                public void onRenderFail(View view, String message, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.d("gamesdk_ttExpressFeedAd", "onRenderSuccess and mCodeId: "+codeId);
                    // A render that finishes after dismissAd has no container to go into.
                    if (adContainer == null) {
                        return;
                    }
                    // 清理旧的广告view后添加新渲染的广告view
                    adContainer.removeAllViews();
                    // preload below runs only after a successful render, so a failed render leaves
                    // the queue as showAd left it.
                    adContainer.addView(view);
                    // 再次加载
                    preload();
                }
            });
            // Rendering reports back through the listener, so true means the render was started.
            // The ad view reaches adContainer only in onRenderSuccess.
            ad.render();
            Log.d("gamesdk_ttExpressFeedAd", "showAd and type: "+ad.getInteractionType()+" mCodeId: "+codeId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while attaching or rendering hides the container, as the empty-queue
            // case does.
            parentView.setVisibility(View.GONE);
            Log.e("gamesdk_ttExpressFeedAd", "showAd error and mCodeId: "+codeId+ " message: "+e.getMessage());
            return false;
        }
    }

    private void inflateAdView() {
        adView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        adView.findViewById(R.id.cmgame_sdk_ad_bottom_line).setVisibility(View.GONE);
        adContainer = adView.findViewById(R.id.cmgame_sdk_ad_container);
    }

    /**
     * Queued ads are kept, so a later showAd with a new container can display one without loading.
     */
    public void dismissAd(){
        if(adView != null){
            Log.d("gamesdk_ttExpressFeedAd", "dismissAd");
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
     * Every event is reported with this slot's codeId and the current gameName alongside fixed
     * label strings.
     */
    private void reportAdEvent(byte event){
        new AdActionReport().reportAd("", codeId, "",
                event, "\u6e38\u620f\u9000\u51fa\u4fe1\u606f\u6d41", gameName,
                "\u6a21\u677f\u4fe1\u606f\u6d41", "\u4eca\u65e5\u5934\u6761");
    }
}
