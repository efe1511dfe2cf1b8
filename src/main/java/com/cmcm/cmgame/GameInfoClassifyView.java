/*
 * A three-column RecyclerView that shows one classify tab's games. refreshGameList groups the SDK
 * game list with GameClassifyManager and hands the result to the adapter; 200 ms later it
 * relayouts and fires the list-ready callback once. While attached, the view listens for local
 * broadcasts that game info or classify tabs changed, and re-reads its tab from CmGameSdk by the
 * integer index held in its view tag. A further receiver re-sorts the adapter when the tab sorts
 * by last play. Detaching unregisters these receivers and releases the shared ad preloader and
 * exposure reporter.
 */
package com.cmcm.cmgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.GameClassifyAdapter;
import com.cmcm.cmgame.gamedata.GameClassifyManager;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.bean.GameUISettingInfo;
import com.cmcm.cmgame.home.HomeExposureReporter;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.utils.AdPreloader;
import com.cmcm.cmgame.utils.GameSdkGlobals;

import java.util.List;

public class GameInfoClassifyView extends RecyclerView {

    /**
     * Initialized as a field, so it already exists when the constructors call initView and the
     * span lookup reads it.
     */
    private GameClassifyAdapter adapter = new GameClassifyAdapter();
    private GameUISettingInfo uiSettingInfo;
    /**
     * 游戏列表已准备就绪的标志
     */
    private boolean readyNotified = false;
    /**
     * 广播接收器
     */
    private BroadcastReceiver gameInfoReceiver; // 游戏信息（游戏、游戏分类信息）
    private BroadcastReceiver classifyTabsReceiver; // 游戏信息（游戏、游戏分类信息）
    private BroadcastReceiver gameDataReceiver; //游戏数据更新信息

    public GameInfoClassifyView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GameInfoClassifyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameInfoClassifyView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && getVisibility() == VISIBLE) {
            // Counts focus gains while the view is visible, and only the first four send a report:
            // the fifth gain makes the count 5, which fails the < 5 test.
            refreshCount++;
            if (refreshCount < 5) {
                new GameMainReport()
                        .reportGame("", "", 1, (short) 0,
                                (short) 0, 0);
            }
        }

    }

    private int refreshCount;

    private void initView() {
        setupLayout();
    }

    private void setupLayout() {
        setNestedScrollingEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(manager);
        setItemAnimator(new DefaultItemAnimator());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 1 and 3 fill the whole three-column row; every other type takes one
                // column.
                if (adapter.getItemViewType(position) == 1) {
                    return 3;
                } else if (adapter.getItemViewType(position) == 3) {
                    return 3;
                }
                return 1;
            }
        });
        setAdapter(adapter);
    }

    public void refreshGameList(CmGameClassifyTabInfo classifyTabInfo) {
        refreshPosition = 0;
        // UI settings apply only if they were set before this call; a title color of -1 skips
        // setting a color on the adapter.
        if (uiSettingInfo != null) {
            adapter.setTitleTextSize(uiSettingInfo.getCategoryTitleSize());
            if (uiSettingInfo.getCategoryTitleColor() != -1) {
                adapter.setTitleColor(uiSettingInfo.getCategoryTitleColor());
            }
        }
        // When the SDK has no game list nothing happens, not even the delayed ready callback.
        List<GameInfo> gameInfos = CmGameSdk.getGameInfoList();
        if (gameInfos != null) {
            GameClassifyManager classifyManager = new GameClassifyManager()
                    .load(gameInfos, classifyTabInfo);
            if (classifyManager != null) {
                adapter.updateData(classifyManager);
                // The sort receiver is registered only for tabs sorted by last play, and each such
                // refresh replaces the previous receiver.
                if (classifyManager.isSortLastPlay()) {
                    registerGameDataReceiver();
                }
            }

            // The delayed step runs after the adapter update, and readyNotified makes the global
            // list-ready callback fire at most once per view, however many refreshes follow.
            GameInfoClassifyView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                    if (!readyNotified) {
                        readyNotified = true;
                        IGameListReadyCallback callback = GameSdkGlobals.getGameListReadyCallback();
                        Log.i("gamesdk_classify", "refreshGameList requestLayout callback is empty: " + (callback == null));
                        if (callback != null) {
                            callback.onGameListReady();
                        }
                    }
                }
            }, 200);
        }
    }

    private void refreshFromTag() {
        List<CmGameClassifyTabInfo> classifyTabsData = CmGameSdk.getGameClassifyTabsData();
        int viewTag = 0;
        // The tag holds this page's index among all classify tabs. Without a tag, index 0 is used;
        // a tag that is not an Integer makes the cast throw, and the refresh is skipped.
        if (null != getTag()) {
            try {
                viewTag = (int) getTag();
            } catch (Exception e) {
                return;
            }
        }
        // An index past the end of the current tab list skips the refresh instead of throwing.
        if (classifyTabsData != null && classifyTabsData.size() > viewTag) {
            refreshGameList(classifyTabsData.get(viewTag));
        }
    }

    private int refreshPosition;

    private void unregisterGameDataReceiver() {
        // The field is cleared after unregistering, so a second call does nothing.
        if (gameDataReceiver != null && GameSdkGlobals.getAppContext() != null) {
            LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext()).unregisterReceiver(gameDataReceiver);
            gameDataReceiver = null;
        }
    }

    private void registerGameDataReceiver() {
        // Unregistering first keeps at most one sort receiver per view.
        unregisterGameDataReceiver();
        gameDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapter.postSortGameList();
                refreshPosition = 0;

            }
        };
        if (GameSdkGlobals.getAppContext() != null) {
            LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext()).registerReceiver(gameDataReceiver,
                    new IntentFilter("cmgamesdk_notifychange"));
        }
    }

    private void registerReceivers() {
        // Each update receiver refreshes only when the other cached data set is already marked as
        // from remote. The page therefore reloads once both game info and tabs are remote, on
        // whichever broadcast comes last.
        gameInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (GameDataCache.getClassifyTabs().isFromRemote()) {
                    refreshFromTag();
                }
            }
        };
        classifyTabsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (GameDataCache.getSdkInfo().isFromRemote()) {
                    refreshFromTag();
                }
            }
        };
        // Both receivers use the context stored by initCmGameSdk, so the SDK must be initialized
        // before this view attaches.
        LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext()).registerReceiver(gameInfoReceiver,
                new IntentFilter("action_game_info_update"));
        LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext()).registerReceiver(classifyTabsReceiver,
                new IntentFilter("action_game_classify_tabs_info_update"));
    }

    private void unregisterReceivers() {
        if (gameInfoReceiver != null) {
            LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext()).unregisterReceiver(gameInfoReceiver);
        }
        if (classifyTabsReceiver != null) {
            LocalBroadcastManager.getInstance(GameSdkGlobals.getAppContext()).unregisterReceiver(classifyTabsReceiver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceivers();
        // A sync that landed after refreshGameList but before this attach sent its broadcasts to
        // no receiver: do what they would have done.
        if (GameDataCache.getSdkInfo() != null && GameDataCache.getSdkInfo().isFromRemote()
                && GameDataCache.getClassifyTabs() != null && GameDataCache.getClassifyTabs().isFromRemote()) {
            refreshFromTag();
        }
        // The scroll listener is added on each attach and removed again in onDetachedFromWindow.
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Receivers are unregistered first so that broadcasts stop reaching a page the pager has
        // removed.
        unregisterGameDataReceiver();
        unregisterReceivers();

        // Both calls act on shared static or singleton objects, so detaching this view releases
        // them for every other user too.
        AdPreloader.releaseAllAds();
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        HomeExposureReporter.getInstance().release();

        super.onDetachedFromWindow();
    }

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            HomeExposureReporter.getInstance().reportScroll();
        }
    };

    /**
     * Only stored here; the settings take effect at the next refreshGameList.
     */
    public void setGameUISettingInfo(GameUISettingInfo uiSettingInfo) {
        this.uiSettingInfo = uiSettingInfo;
    }
}
