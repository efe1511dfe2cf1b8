package com.cmcm.cmgame;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.view.CmAutofitViewPager;
import com.cmcm.cmgame.view.tablayout.CmSlidingTabLayout;

/**
 * 分类页签视图
 */
public class GameTabsClassifyView extends LinearLayout {

    private CmSlidingTabLayout tabLayout;
    private CmAutofitViewPager viewPager;
    private GameUISettingInfo uiSettingInfo;

    public GameTabsClassifyView(Context context) {
        super(context);
        init(context);
    }

    public GameTabsClassifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameTabsClassifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getVisibility() == VISIBLE) {
            exposureCount++;
            if (exposureCount < 5) {
                new GameMainReport()
                    .reportGame("", "", 1, (short) 0,
                        (short) 0, 0);
            }

        }
    }

    private int exposureCount;

    private void init(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        setVerticalGravity(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cmgame_sdk_classify_tabs_layout, this);
        tabLayout = v.findViewById(R.id.cmgame_sdk_gameClassifyTabLayoutTitle);
        viewPager = v.findViewById(R.id.cmgame_sdk_gameClassifyViewPager);
    }

    public void setGameUISettingInfo(GameUISettingInfo uiSettingInfo) {
        this.uiSettingInfo = uiSettingInfo;
    }
}
