/*
 * Loads native ads and shows them one at a time inside a container supplied by the caller. Loaded
 * ads queue in adList. showAd loads and then shows, while preloadAd only fills the queue.
 * showCachedAd inflates the ad layout once, takes the head of the queue, binds its image, title,
 * description and logo, and then preloads a replacement. A countdown timer hides the ad after a
 * configured number of seconds. dismissAd removes the view, drops the view references and cancels
 * the timer. Load failures, impressions and clicks are reported, and impressions and clicks are
 * also passed to PlayLimitUtils.
 */
package com.cmcm.cmgame.activity;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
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
 *  Description: 原生模版广告
 */

public class NativeAdController {

  private TTAdNative adNative;
  private AdSlot adSlot;
  /**
   * Ads loaded but not yet shown; onNativeAdLoad appends to it and bindAd takes from the front.
   */
  private List<TTNativeAd> adList = new ArrayList<>();
  private CountDownTimer countDownTimer;
  private TextView descView;
  private TextView titleView;
  private TextView autoCloseTip;
  private String codeId;
  private ViewGroup container;
  private View adView;
  private String adTitle;

  private ImageView adImage;
  private ImageView logoView;
  private LinearLayout titleContainer;
  private String gameId;
  private String gameName;
  private FrameLayout imageContainer;

  /**
   * codeId names the ad slot used in every load request and is included in every report.
   */
  public NativeAdController(String codeId) {
    this.codeId = codeId;
  }

  public void showAd(ViewGroup container, String gameName, String gameId) {
    Log.d("gamesdk_ttNativeAd", "loadAndShowAd mCodeId:" + codeId);
    this.container = container;
    this.gameName = gameName;
    this.gameId = gameId;
    // Passing true makes the load callback display the ad when it arrives, provided container is
    // still set.
    loadAd(true);
  }

  public void preloadAd() {
    loadAd(false);
  }

  /**
   * The slot and the ad loader are each built on the first call and reused by later loads.
   */
  public void loadAd(final boolean isShow) {
    Log.d("gamesdk_ttNativeAd", "loadNativeAd mCodeId:" + codeId);

    if (adSlot == null) {
      //设置广告参数
      adSlot = new AdSlot.Builder()
          .setCodeId(codeId) //广告位id
          .setSupportDeepLink(true)
          .setImageAcceptedSize(720, 380)
          .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
          .setAdCount(1)
          .setUserID("user123")//用户id
          .build();
    }
    //创建TTAdNative对象，用于调用广告请求接口
    if (adNative == null) {
      // A creation failure is swallowed; adNative stays null and the next call tries again.
      try {
        adNative = TTAdSdk.getAdManager().createAdNative(GameSdkGlobals.getAppContext());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Without a loader no request is made and no callback runs.
    if (adNative == null) {
      return;
    }
    adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
      //请求广告失败
      @Override
      public void onError(int code, String message) {
        Log.d("gamesdk_ttNativeAd", "loadNativeAd onError code: " + code + " message: " + message);
        // Action code 21 marks a load failure in the ad report.
        reportEvent((byte) 21);
        new H5ErrorReport().markImmediate()
            .setNetwork()
            .setUrl("\u5f00\u5c4f\u5927\u5361")
            .setErrorCode(code)
            .setErrorMessage(message)
            .report();
      }

      //请求广告成功
      @Override
      public void onNativeAdLoad(List<TTNativeAd> ads) {
        //成功回调
        if (ads.isEmpty()) {
          // An empty result leaves the queue unchanged and shows nothing.
          return;
        }
        for (TTNativeAd ad : ads) {
          Log.d("gamesdk_ttNativeAd",
              "loadNativeAd onNativeAdLoad title:" + ad.getTitle() + " imageMode: " + ad
                  .getImageMode());
        }
        // New ads go after any already queued, so older ads are shown first.
        adList.addAll(ads);
        // A dismissAd since showAd cleared the container: the ad stays queued.
        if (isShow && container != null) {
          showCachedAd(container, gameName, gameId);
        }
      }
    });
  }

  /**
   * Views are removed only when a layout was inflated, but the timer is cancelled either way.
   * Clearing adView makes the next showCachedAd inflate a fresh layout.
   */
  public void dismissAd() {
    if (adView != null) {
      Log.d("gamesdk_ttNativeAd", "dismissAd");
      adView.setVisibility(View.GONE);
      container.setVisibility(View.GONE);
      container.removeView(adView);

      logoView = null;
      imageContainer = null;
      titleContainer = null;
      adImage = null;
      titleView = null;
      descView = null;
      autoCloseTip = null;
      container = null;
      adView = null;
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * Returns true only when an ad was bound and attached. It returns false when the queue was empty
   * or binding threw.
   */
  public boolean showCachedAd(ViewGroup container, String gameName, String gameId) {
    this.container = container;
    this.gameName = gameName;
    this.gameId = gameId;

    // The layout is inflated once and reused for later ads until dismissAd clears it.
    if (adView == null) {
      inflateAdView();
    }
    return bindAd();

  }

  /**
   * Inflated without a parent, so container must already be set; bindAd attaches the view.
   */
  private void inflateAdView() {
    //加载和配置原生模版广告部分的UI
    adView = LayoutInflater.from(container.getContext())
        .inflate(R.layout.cmgame_sdk_loading_interaction_ad_layout, null, false);

    imageContainer = adView.findViewById(R.id.cmgame_sdk_ad_image_lay);
    titleContainer = adView.findViewById(R.id.cmgame_sdk_ad_title_lay);
    adImage = adView.findViewById(R.id.cmgame_sdk_image_view_ad);
    titleView = adView.findViewById(R.id.cmgame_sdk_ad_title);
    descView = adView.findViewById(R.id.cmgame_sdk_ad_desc);
    autoCloseTip = adView.findViewById(R.id.cmgame_sdk_auto_close_tip);
    logoView = adView.findViewById(R.id.cmgame_sdk_ad_logo);
  }

  private boolean bindAd() {
    // With no ad queued, a load is started and the ad area hidden, so a later showCachedAd call
    // can use the loaded ad.
    if (adList.isEmpty()) {
      Log.d("gamesdk_ttNativeAd", "bindAd ad is empty");
      //重新加载
      preloadAd();
      adView.setVisibility(View.GONE);
      container.setVisibility(View.GONE);

      return false;
    }
    try {
      Log.d("gamesdk_ttNativeAd", "bindAd showAd");
      // The countdown starts before binding, so it runs even if binding then throws.
      startCountDown();

      // The ad leaves the queue before binding. If it has no image, get(0) throws and the method
      // returns false; the next show takes the next ad or, with none queued, loads one.
      final TTNativeAd ad = adList.remove(0);
      //这里随便拿1张
      ImageLoader.load(GameSdkGlobals.getAppContext(),
          ad.getImageList().get(0).getImageUrl(), adImage);

      adTitle = ad.getTitle();
      titleView.setText("[" + adTitle + "]");
      descView.setText(ad.getDescription());
      logoView.setImageBitmap(ad.getAdLogo());

      // The image area and the title area are passed to the SDK as both the click views and the
      // creative views.
      List<View> clickViewList = new ArrayList<>();
      clickViewList.add(imageContainer);
      clickViewList.add(titleContainer);

      adView.setVisibility(View.VISIBLE);
      // Removing first prevents adding the same view twice when a cached layout is reused in the
      // same container.
      container.removeView(adView);
      container.addView(adView);
      container.setVisibility(View.VISIBLE);
      //可以被点击的view
      ad.registerViewForInteraction(container, clickViewList, clickViewList,
          new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
              Log.d("gamesdk_ttNativeAd", "bindAd onAdClicked");
              // Clicks report action 2 and notify PlayLimitUtils with 6, 2; impressions use 1 and
              // 6, 1.
              reportEvent((byte) 2);
              PlayLimitUtils.notifyGameAdAction(gameId, 6, 2);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
              Log.d("gamesdk_ttNativeAd", "bindAd onAdCreativeClick");
              reportEvent((byte) 2);
              PlayLimitUtils.notifyGameAdAction(gameId, 6, 2);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
              Log.d("gamesdk_ttNativeAd", "bindAd onAdShow");
              reportEvent((byte) 1);
              PlayLimitUtils.notifyGameAdAction(gameId, 6, 1);
            }
          });
      // Each successful show requests the next ad so that one is queued for the next call.
      preloadAd();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private void startCountDown() {
    // The timer is created once, with the duration read for the gameId current at that moment.
    // Later calls restart it with the same duration until dismissAd drops it.
    if (countDownTimer == null) {
      int countTime = PlayLimitUtils
          .getConfigValue(gameId, "loading_ad_countdown_time", 5, int.class);
      // The duration defaults to 5 seconds and ticks every 500 ms. Example: millisUntilFinished
      // 4600 gives time 4, displayed as 5; a value of 400 gives 0, displayed as 1.
      countDownTimer = new CountDownTimer(countTime * 1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
          int time = (int) (millisUntilFinished / 1000);
          autoCloseTip.setText(
              GameSdkGlobals.getAppContext().getString(R.string.cmgame_sdk_business_interstitial_countdown_pattern2,
                  time + 1));
        }

        @Override
        public void onFinish() {
          Log.d("gamesdk_ttNativeAd", "startCountDown onFinish");
          adView.setVisibility(View.GONE);
          container.setVisibility(View.GONE);
          container.removeView(adView);
        }
      };
    }
    countDownTimer.start();

  }

  /**
   * Every report carries gameName, codeId, the title of the ad last bound and fixed labels; only
   * action varies per event.
   */
  private void reportEvent(byte action) {
    new AdActionReport().reportAd(gameName, codeId, adTitle,
        action,
        "\u5f00\u5c4f\u5927\u5361", gameName, "\u5927\u5361", "\u4eca\u65e5\u5934\u6761");
  }

}
