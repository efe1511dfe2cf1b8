/*
 * Builds a horizontal row of tab buttons from a list of classify tabs, leaving out the first
 * entry, sizes them to share the row's width, marks them with red dots or counts, and opens a
 * screen when one is tapped. init stores the activity and schedules the row. The build itself
 * waits for the next global layout and is then posted to the handler. While attached, a local
 * broadcast receiver reschedules the row from the SDK's current tabs. Red dots are kept in shared
 * preferences as one stored order version plus one flag per tab name.
 */
package com.cmcm.cmgame.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.activity.CommonWebviewActivity;
import com.cmcm.cmgame.activity.GameClassifyActivity;
import com.cmcm.cmgame.activity.LuckyDrawActivity;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.utils.DeviceUtils;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.google.gson.Gson;

import java.util.List;

public class CmGameHeaderView extends LinearLayout {


    /**
     * Used for inflation, sizing and starting screens; with none set, tabs get no click listener.
     */
    private Activity activity;
    /**
     * Created in init; until then the receiver ignores broadcasts.
     */
    private Handler handler;
    /**
     * Serialized to JSON when a game tab is tapped, so a value set after init still applies.
     */
    private GameUISettingInfo uiSettingInfo;
    /** The tabs the row was last scheduled with. */
    private List<CmGameClassifyTabInfo> scheduledTabs;

    /** Rebuilds the tab row from the current tabs when they are synced or a web tab's page closes. */
    private final BroadcastReceiver tabsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not read, so the call from onAttachedToWindow with a null intent
            // behaves like a real broadcast.
            List<CmGameClassifyTabInfo> tabs = CmGameSdk.getGameClassifyTabsData();
            if (handler != null && tabs != null) {
                scheduleTabLayout(tabs);
                // A layout pass is needed to fire the global layout listener just added.
                requestLayout();
            }
        }
    };

    public CmGameHeaderView(Context context) {
        super(context);
    }

    public CmGameHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CmGameHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Activity activity, List<CmGameClassifyTabInfo> tabs) {
        this.activity = activity;
        // Scheduling before the handler exists works because the listener uses the handler only
        // when a later layout pass fires it.
        scheduleTabLayout(tabs);
        handler = new Handler();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter("cmgame_sdk_header_notify");
        filter.addAction("action_game_classify_tabs_info_update");
        // Both actions go to the same receiver and cause the same rebuild.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(tabsReceiver, filter);
        // A tab sync that landed after the row's tabs were read but before this attach sent its
        // broadcast to no receiver: do what it would have done.
        if (CmGameSdk.getGameClassifyTabsData() != scheduledTabs) {
            // The check above compares references, so a newly loaded list with the same content
            // still causes a rebuild.
            tabsReceiver.onReceive(getContext(), null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Broadcasts sent while detached are missed; the reference check on the next attach
        // catches up on them.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(tabsReceiver);
    }

    private void scheduleTabLayout(final List<CmGameClassifyTabInfo> tabs) {
        // Recorded so onAttachedToWindow can tell whether the SDK's tabs have been replaced since.
        scheduledTabs = tabs;
        // One-shot: the listener removes itself, so each scheduled row is built once.
        getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                ViewTreeObserver.OnGlobalLayoutListener() {
                                                                    @Override
                                                                    public void onGlobalLayout() {
                                                                        // The build runs as a separate message after this
                                                                        // layout callback returns, not inside it.
                                                                        handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                int parentWidth = getWidth();
                                                                                if (parentWidth == 0) {//view的宽度为0，那么计算view的宽度应该=屏幕宽度-边距宽度
                                                                                    // With no width yet, the row is taken as the screen
                                                                                    // less 22dp, e.g. 1080px less 66px at 3x density
                                                                                    // gives 1014px.
                                                                                    parentWidth = DeviceUtils.getScreenWidth(activity) - (int) DeviceUtils.dp2px(activity, 22.0f);
                                                                                }
                                                                                addTabViews(tabs, parentWidth);
                                                                            }
                                                                        });
                                                                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                    }
                                                                });
    }

    private void addTabViews(List<CmGameClassifyTabInfo> tabs, int parentWidth) {
        // Clearing first makes each rebuild replace the row instead of appending to it.
        removeAllViews();
        // Sizing uses the full count, first entry included, though only count-1 tabs are shown;
        // with 0 or 1 tabs nothing is added.
        int count = tabs.size();

        int imageWidth = (int) DeviceUtils.dp2px(activity, 38.0f);
        // The outer margin is 15dp for each tab short of six: 4 tabs give 2 x 15dp = 30dp, and 6
        // or more give none.
        int margin = (6 - count < 0 ? 0 : 6 - count) * (int) DeviceUtils.dp2px(activity, 15.0f);//有N个tab,根据N的大小左右padding展示不一样

        for (int i = 1; i < count; i++) {//从1开始，跳过第一个tab
            CmGameClassifyTabInfo tab = tabs.get(i);
            // Inflated with no parent, so the view has no layout params until addView below gives
            // it this row's defaults.
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.cmgame_sdk_header_view, null);

            ImageView imgTab = tabView.findViewById(R.id.cmgame_sdk_tab_icon);
            ImageLoader.load(imgTab.getContext(), tab.getIcon(), imgTab, R.drawable.cmgame_sdk_tab_newgame);
            this.addView(tabView);

            // Outer tabs take one text share and middle tabs take two, so the row holds 2*count-4
            // shares, and a lone tab one. For example, 5 tabs, a 1000px width, 100px images and
            // 40px margins give (1000-400-80)/6 = 86px.
            int textWidth = (parentWidth - imageWidth * (count - 1) - 2 * margin) / Math.max(2 * count - 4, 1);

            // The cast works because addView on this LinearLayout has already set LinearLayout
            // params.
            LayoutParams paramsTab = (LayoutParams) tabView.getLayoutParams();

            // With just one shown tab (count 2), this first branch wins, so that tab gets left
            // gravity, one text share and only the left margin.
            if(i==1){
                tabView.setGravity(Gravity.LEFT);
                paramsTab.width = (textWidth + imageWidth);
                paramsTab.leftMargin = margin;
            }else if(i == count - 1){
                tabView.setGravity(Gravity.RIGHT);
                paramsTab.width = (textWidth + imageWidth);
                paramsTab.rightMargin = margin;
            }else{
                tabView.setGravity(Gravity.CENTER);
                // Middle tabs get two text shares; with the 86px share and 100px image from the
                // example, outer tabs are 186px and middle ones 272px.
                paramsTab.width = textWidth * 2 + imageWidth;
            }

            tabView.setLayoutParams(paramsTab);
            TextView textView = tabView.findViewById(R.id.cmgame_sdk_tab_tv);

            textView.setText(tab.getName());

            bindTabClick(tabView, tab, i);
            updateRedPoint(tabView,tab);
        }

    }

    /**
     * Decides per tab from the stored order version and a boolean keyed by the tab's name, so tabs
     * with the same name share one flag.
     */
    private boolean shouldShowRedPoint(CmGameClassifyTabInfo tab) {
        // Storing the newer version here means later tabs in the same pass take the equal-version
        // branch and read their own flags, so the flags tapped under the old version are set back
        // first.
        int oldOrderV = PrefsHelper.getInt("sp_tab_order_version", 0);
        int curOrderV = GameDataCache.getClassifyTabs().getOrderVersion();

        // Stored 3 and current 4: the version becomes 4, every cached tab's flag is set to true
        // and the dot shows; stored 4 and current 4 returns the tab's own flag.
        if (curOrderV > oldOrderV) {
            // 新版本tab，第一次展示所有红点
            PrefsHelper.putInt("sp_tab_order_version", curOrderV);
            for (CmGameClassifyTabInfo each : GameDataCache.getClassifyTabs().getTabs()) {
                PrefsHelper.putBoolean(each.getName(), true);
            }
            return true;
        } else if (curOrderV == oldOrderV) {
            // 同版本tab，除了之前被点击过的红点不显示，其他红点一直显示
            return PrefsHelper.getBoolean(tab.getName(), true);
        } else {
            // curOrderV < oldOrderV，隐藏红点
            return false;
        }
    }

    private void updateRedPoint(LinearLayout tabView,CmGameClassifyTabInfo tab) {
        // When the dot is not to be shown, neither view is touched, so both keep their inflated
        // visibility.
        if (!shouldShowRedPoint(tab)) {
            return;
        }

        int redpoint = tab.getRedpoint();

        TextView redPoint = tabView.findViewById(R.id.cmgame_sdk_tab_redpoint);
        TextView redPointNum = tabView.findViewById(R.id.cmgame_sdk_tab_redpoint_num);

        // A negative count hides both, zero shows a plain dot, and a positive count shows the
        // number, e.g. 5 shows "5".
        if (redpoint < 0) {
            redPoint.setVisibility(GONE);
            redPointNum.setVisibility(GONE);
        } else if (redpoint == 0) {
            redPoint.setVisibility(VISIBLE);
            redPointNum.setVisibility(GONE);
        } else {
            redPoint.setVisibility(GONE);
            redPointNum.setVisibility(VISIBLE);
            redPointNum.setText(String.valueOf(redpoint));
        }
    }

    private void onTabClicked(TextView redPoint,TextView redPointNum,CmGameClassifyTabInfo tab){
        // The false flag stored under the tab's name keeps the dot hidden on later rebuilds while
        // the order version stays the same.
        redPoint.setVisibility(GONE);
        redPointNum.setVisibility(GONE);

        // 1. 把红点点击标志记录SP
        PrefsHelper.putBoolean(tab.getName(), false);
        // 2. 上报红点点击数据
        new GameMainReport().reportAction(2, tab.getName());
    }

    private void bindTabClick(View view, CmGameClassifyTabInfo tab, int position) {
        // Without an activity no listener is set and taps on the tab do nothing.
        if(activity == null){
            return;
        }
        TextView redPoint = view.findViewById(R.id.cmgame_sdk_tab_redpoint);
        TextView redPointNum = view.findViewById(R.id.cmgame_sdk_tab_redpoint_num);

        // Each known type opens its screen first and then clears the dot; any other type gets no
        // listener.
        switch (tab.getType()) {
            case "game":
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tab's index in the full list (1 for the first shown tab), its
                        // name and the current UI settings as JSON.
                        GameClassifyActivity.start(activity, position, new Gson().toJson(uiSettingInfo),tab.getName());
                        onTabClicked(redPoint,redPointNum,tab);
                    }
                });
                break;
            case "integral":
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both web tabs open the same web screen with source 1 and differ only in
                        // the target address.
                        Intent intent = new Intent(activity, CommonWebviewActivity.class);
                        intent.putExtra("source", 1);
                        intent.putExtra("key_target_url", "https://promo.example/credits");
                        activity.startActivity(intent);
                        onTabClicked(redPoint,redPointNum,tab);
                    }
                });
                break;
            case "change":
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CommonWebviewActivity.class);
                        intent.putExtra("source", 1);
                        intent.putExtra("key_target_url", "https://promo.example/game-challenge/home");
                        activity.startActivity(intent);
                        onTabClicked(redPoint,redPointNum,tab);
                    }
                });
                break;
            case "lucky":
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LuckyDrawActivity.class);
                        intent.putExtra("source", 1);
                        activity.startActivity(intent);
                        // Zero resources turn off the opening transition for the lucky-draw
                        // screen.
                        activity.overridePendingTransition(0, 0);
                        onTabClicked(redPoint,redPointNum,tab);
                    }
                });
                break;
            default:
                break;
        }
    }

    public void setGameUISettingInfo(GameUISettingInfo uiSettingInfo){
        // Read when a game tab is tapped, so it can be set before or after init.
        this.uiSettingInfo = uiSettingInfo;
    }
}
