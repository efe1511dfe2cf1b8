/*
 * A vertical layout holding a sliding tab strip over a view pager, built in the constructor from
 * the classify tabs that CmGameSdk returns. TabsAdapter turns each tab of type game into a
 * GameInfoClassifyView page. setGameUISettingInfo passes the UI settings to the tab strip at once
 * and, through the shared field, to pages created afterwards. With no tab data, no adapter is set
 * and the pager stays empty.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.view.CmAutofitViewPager;
import com.cmcm.cmgame.view.tablayout.CmSlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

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
        // Only the first four visible focus gains send a report, as in the list views.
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
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout to it, so the lookups below search
        // the inflated children.
        View v = inflater.inflate(R.layout.cmgame_sdk_classify_tabs_layout, this);
        tabLayout = v.findViewById(R.id.cmgame_sdk_gameClassifyTabLayoutTitle);
        viewPager = v.findViewById(R.id.cmgame_sdk_gameClassifyViewPager);
        // Tabs are read once here, with vip tabs already removed unless showVip is on; later data
        // updates reach the pages through their own receivers, not through this adapter.
        List<CmGameClassifyTabInfo> tabs = CmGameSdk.getGameClassifyTabsData();
        if (tabs != null) {
            viewPager.setAdapter(new TabsAdapter(tabs));
            tabLayout.setViewPager(viewPager);
        }
    }

    /**
     * tabLayout exists from the constructor, so this can be called at any time; pages that already
     * exist keep the settings they were created with.
     */
    public void setGameUISettingInfo(GameUISettingInfo uiSettingInfo) {
        this.uiSettingInfo = uiSettingInfo;
        tabLayout.setGameUISettingInfo(uiSettingInfo);
    }

    /**
     * One classify list per game tab (the header opens the others), titled with the tab name; the
     * tag carries the tab's position among all tabs, so the list refreshes that tab when new data
     * arrives.
     */
    private class TabsAdapter extends PagerAdapter {

        private final List<CmGameClassifyTabInfo> tabs;
        /** The positions of the game tabs in tabs, one per page. */
        private final List<Integer> tabPositions = new ArrayList<>();

        TabsAdapter(List<CmGameClassifyTabInfo> tabs) {
            this.tabs = tabs;
            // For example, types [game, other, game] give tabPositions [0, 2], which means two
            // pages, with page 1 showing tabs[2].
            for (int i = 0; i < tabs.size(); i++) {
                if ("game".equals(tabs.get(i).getType())) {
                    tabPositions.add(i);
                }
            }
        }

        @Override
        public int getCount() {
            return tabPositions.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Maps a page back to its index through the Integer tag set in instantiateItem.
            return tabPositions.indexOf(((View) object).getTag());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(tabPositions.get(position)).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GameInfoClassifyView page = new GameInfoClassifyView(getContext());
            // The tag and settings are set before refreshGameList and addView. refreshGameList
            // reads the settings, and attaching the page registers receivers that re-read the tab
            // through this tag.
            page.setTag(tabPositions.get(position));
            page.setGameUISettingInfo(uiSettingInfo);
            page.refreshGameList(tabs.get(tabPositions.get(position)));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page detaches it, which unregisters its broadcast receivers.
            container.removeView((View) object);
        }
    }
}
