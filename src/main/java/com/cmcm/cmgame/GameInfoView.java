/*
 * A three-column grid that shows the whole SDK game list without classification. The constructor
 * sets up the layout, spacing decoration and adapter, reads the list once from CmGameSdk and asks
 * NativeAdManager to load an ad; nothing here reloads the list afterwards. Scroll changes are
 * forwarded to HomeExposureReporter, which is released on detach.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.cmcm.cmgame.activity.NativeAdManager;
import com.cmcm.cmgame.gamedata.GameGridAdapter;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.home.HomeExposureReporter;
import com.cmcm.cmgame.report.GameMainReport;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.GridSpacingItemDecoration;

import java.util.List;

public class GameInfoView extends RecyclerView {

    public static final int GRID_SPAN_COUNT = 3;

    /**
     * Field initializers run before the constructor bodies call init, so both this adapter and
     * scrollListener exist when setupRecyclerView uses them.
     */
    private GameGridAdapter gameAdapter = new GameGridAdapter();

    public GameInfoView(@NonNull Context context) {
        super(context);
        init();
    }

    public GameInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameInfoView(@NonNull Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && getVisibility() == VISIBLE) {
            // As in the classify views, only the first four visible focus gains send a report.
            exposureCount++;
            if (exposureCount < 5) {
                new GameMainReport()
                        .reportGame("", "", 1, (short) 0,
                                (short) 0, 2);
            }
        }
    }

    private int exposureCount;

    private void init() {
        setup();
        refreshGameList();
        NativeAdManager.getInstance().loadAd();
    }

    private void setup() {
        setupRecyclerView();
    }

    private void refreshGameList() {
        List<GameInfo> gameList = CmGameSdk.getGameInfoList();
        // An empty or missing list is only logged, and setGames is skipped.
        if (gameList == null || gameList.size() == 0) {
            Log.d("gamesdk_GameData", "#1 data invalid");
        } else {
            Log.d("gamesdk_GameData", "#1 data size =>" + gameList.size());
            gameAdapter.setGames(gameList);
        }
    }

    private void setupRecyclerView() {
        // Uses the context stored by initCmGameSdk rather than the view's own context, so the SDK
        // must be initialized before this view is built.
        GridLayoutManager mLayoutManager = new GridLayoutManager(GameSdkGlobals.getAppContext(), GRID_SPAN_COUNT);
        setLayoutManager(mLayoutManager);
        setNestedScrollingEnabled(false);

        // Spacing and item width come from dimension resources and are passed, with the span
        // count, to the decoration that lays out the columns.
        int spacing = getResources().getDimensionPixelSize(R.dimen.cmgame_sdk_gamelist_line_spacing);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.cmgame_sdk_gamelist_item_width);

        addItemDecoration(new GridSpacingItemDecoration(spacing, itemWidth, GRID_SPAN_COUNT));
        setAdapter(gameAdapter);

        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            HomeExposureReporter.getInstance().reportScroll();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        HomeExposureReporter.getInstance().release();
        super.onDetachedFromWindow();
    }
}
