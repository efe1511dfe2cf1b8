/*
 * Serves as a zero-size, invisible placeholder in a layout until inflate(Activity) swaps it for
 * the real game list. The constructors read XML styling into a GameUISettingInfo, which inflate
 * later passes to the list and header views. inflate first tries a list interstitial ad at most
 * once per process, then requires a ViewGroup parent and builds the classify layout from the SDK's
 * tab data. It moves this view's padding and layout params onto the new layout, takes over its
 * slot in the parent and starts native ad loading.
 */
package com.cmcm.cmgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cmcm.cmgame.ad.InteractionAdLoader;
import com.cmcm.cmgame.activity.NativeAdManager;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;
import com.cmcm.cmgame.report.TokenErrorReport;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PlayLimitUtils;
import com.cmcm.cmgame.view.CmGameHeaderView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 游戏列表页面的占位 View，调用 inflate 后被实际的游戏列表替换，UI 可通过 XML 属性配置。
 *
 * @see GameUISettingInfo
 */
public class GameView extends View {

  private LayoutInflater inflater;
  /**
   * Weak, so it does not keep the list view alive; it stays null until an inflate succeeds.
   */
  private WeakReference<View> inflatedViewRef;

  private GameUISettingInfo uiSettings = new GameUISettingInfo();

  /**
   * Static, so every GameView in the process shares it: once any inflate has passed
   * showInterstitialOnce, no later GameView tries again.
   */
  private static boolean interstitialShown = false;

  public GameView(Context context) {
    super(context);
    // Defaults
    readAttributes(context, null, 0);
  }

  public GameView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs, 0);
  }

  public GameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs, defStyleAttr);
  }

  /**
   * The local default computed below is kept for each attribute that is absent from the XML or
   * style. getDimension yields pixel values.
   */
  private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Default values
    int categoryTextColor = Color.parseColor("#FF222222");
    float categoryTextSize = DeviceUtils.dp2px(getContext(), 13);
    int indicatorColor = Color.parseColor("#FF009AFF");
    float indicatorHeight = DeviceUtils.dp2px(getContext(), 3);
    float indicatorCornerRadius = DeviceUtils.dp2px(getContext(), 1.5f);
    int tabTitleTextSelectColor = Color.parseColor("#009AFF");
    int tabTitleTextNotSelectColor = Color.parseColor("#999999");

    // Read values
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameView, defStyleAttr, 0);
    // Values are copied into uiSettings here, which is why the TypedArray can be recycled right
    // after the last read.
    uiSettings.setCategoryTitleSize(a.getDimension(
        R.styleable.GameView_cmgame_category_title_text_size, categoryTextSize));
    uiSettings.setCategoryTitleColor(a.getColor(
        R.styleable.GameView_cmgame_category_title_text_color, categoryTextColor));
    // -1 means no background attribute, and inflate applies a background only when the value
    // differs from -1.
    uiSettings.setBackground(a.getResourceId(R.styleable.GameView_cmgame_view_background, -1));
    uiSettings.setTabIndicatorColor(
        a.getColor(R.styleable.GameView_cmgame_tab_indicator_color, indicatorColor));
    uiSettings.setTabIndicatorHeight(
        a.getDimension(R.styleable.GameView_cmgame_tab_indicator_height, indicatorHeight));
    uiSettings.setTabIndicatorCornerRadius(a.getDimension(
        R.styleable.GameView_cmgame_tab_indicator_cornerRadius, indicatorCornerRadius));
    uiSettings.setTabTitleTextSelectColor(a.getColor(
        R.styleable.GameView_cmgame_tab_title_text_select_color, tabTitleTextSelectColor));
    uiSettings.setTabTitleTextNotSelectColor(a.getColor(
        R.styleable.GameView_cmgame_tab_title_text_not_select_color, tabTitleTextNotSelectColor));

    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Reports 0x0 whatever the specs are, so the placeholder takes no space before inflate
    // replaces it.
    setMeasuredDimension(0, 0);
  }

  /**
   * super.draw is not called, so nothing is drawn, not even a background. The annotation silences
   * the lint check for that missing call.
   */
  @SuppressLint("MissingSuperCall")
  @Override
  public void draw(Canvas canvas) {
    // Draw nothing
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Dispatch draw nothing
  }

  /**
   * Replace this View in {@code parent} with the provided View.
   */
  private void replaceInParent(View view, ViewGroup parent) {
    // The index is read before removal so the new view lands in the same slot. The placeholder's
    // LayoutParams are reused so its XML width, height and margins carry over.
    int index = parent.indexOfChild(this);
    parent.removeViewInLayout(this);
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams != null) {
      parent.addView(view, index, layoutParams);
    } else {
      parent.addView(view, index);
    }
  }

  @Override
  public void setVisibility(int visibility) {
    // Before inflate has run, the call is ignored and this placeholder's own visibility is left
    // unchanged. After inflate, the call goes to the inflated view and throws if that view has
    // been collected.
    if (inflatedViewRef != null) {
      View view = inflatedViewRef.get();
      if (view != null) {
        view.setVisibility(visibility);
      } else {
        throw new IllegalStateException("setVisibility called on un-referenced view");
      }
    }
  }

  /**
   * Throws IllegalStateException unless this view sits in a ViewGroup, but the interstitial
   * attempt runs before that check. With null or empty tab data it only logs and reports an error,
   * and the placeholder stays.
   */
  public void inflate(Activity activity) {
    showInterstitialOnce(activity);
    ViewParent viewParent = getParent();

    if (viewParent instanceof ViewGroup) {
      CmGameSdk.initCmGameAccount();
      final ViewGroup parent = (ViewGroup) viewParent;

      long now = SystemClock.uptimeMillis();
      List<CmGameClassifyTabInfo> classifyDatas = CmGameSdk.getGameClassifyTabsData();
      // 判断是正常的数据，如果是，那么直接构造对应的列表
      if (classifyDatas != null && !classifyDatas.isEmpty()) {
        Log.d("gamesdk_GameView",
            "#2 data size => " + classifyDatas.size() + ", cal time " + (SystemClock
                .uptimeMillis() - now));
        //预先加载OK的数据，替换掉原有的ViewGroup
        View view = inflateLayout(R.layout.cmgame_sdk_game_classify_view, parent);
        GameInfoClassifyView gameInfoClassifyView = view
            .findViewById(R.id.cmgame_sdk_gameInfoClassifyView);

        // Only the first tab is loaded into the list, and nested scrolling is disabled for it.
        uiSettings.setAutoHeight(true); // GameView总是自动高度
        if (gameInfoClassifyView != null) {
          gameInfoClassifyView.setGameUISettingInfo(uiSettings);
          gameInfoClassifyView.refreshGameList(classifyDatas.get(0));
          gameInfoClassifyView.setNestedScrollingEnabled(false);
        }

        CmGameHeaderView headerView = view
            .findViewById(R.id.cmgame_sdk_header_view);
        // The header is kept only when the rewarded flag is set; otherwise it is removed
        // from the inflated layout.
        if (GameSdkGlobals.isRewarded()) {
          headerView.init(activity, classifyDatas);
          headerView.setVisibility(VISIBLE);
          headerView.setGameUISettingInfo(uiSettings);
        } else {
          ((ViewGroup) view).removeView(headerView);
        }

        if (uiSettings.getBackground() != -1) {
          view.setBackgroundResource(uiSettings.getBackground());
        }

        // Set the padding
        view.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        // The placeholder's padding was copied onto the new view just above, because the
        // placeholder is detached here. From then on, the weak reference is how setVisibility
        // reaches the list.
        replaceInParent(view, parent);
        inflatedViewRef = new WeakReference<>(view);
        NativeAdManager.getInstance().loadAd();
      } else {
        Log.e("gamesdk_GameView", "inflate game data is null");
        new TokenErrorReport()
            .reportTokenError(5, 2, "请求到的数据为空");
      }
    } else {
      throw new IllegalStateException("GameView must have a non-null ViewGroup viewParent");
    }
  }

  /**
   * The flag is set before the switch and ID checks, so even a skipped ad (switch off or empty ID)
   * is never retried. The remote switch defaults to true.
   */
  private void showInterstitialOnce(Activity activity) {
    if(!interstitialShown){
      interstitialShown = true;
      String gamelistExpressInteractionId2 = AdIdProvider.getGamelistExpressInteractionId();
      boolean gamelistInterstitialAdSwitch = PlayLimitUtils.getConfigValue("",
          "game_list_interad_switch",
          true, boolean.class);
      if (gamelistInterstitialAdSwitch && !TextUtils.isEmpty(gamelistExpressInteractionId2)) {
        InteractionAdLoader loader = new InteractionAdLoader(activity);
        loader.loadInteractionAd(gamelistExpressInteractionId2);
      }
    }
  }

  /**
   * attachToRoot is false, so the parent only supplies matching LayoutParams and replaceInParent
   * does the attaching.
   */
  private View inflateLayout(int layout, ViewGroup parent) {
    LayoutInflater factory = inflater != null ? inflater : LayoutInflater.from(getContext());
    return factory.inflate(layout, parent, false);
  }
}
