/*
 * Exercises the SDK's game lists, header tab row, classify screen and web page bridges under
 * Robolectric, on an SDK started with rewards on. start() waits until GameDataCache holds classify
 * tabs and SDK info that both came from the remote sync, so each test begins from synced data.
 * Each test then builds views in the host activity and idles the main looper so posted layout and
 * adapter work runs. It reads rows through GameViewTest.shown or texts and checks the intents that
 * taps queue, read back one at a time by started(). Tests that swap the cached tabs restore the
 * earlier ones in finally, so a failed assertion still leaves the synced tabs in place.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcm.cmgame.activity.BaseGameJs;
import com.cmcm.cmgame.activity.CommonWebviewActivity;
import com.cmcm.cmgame.activity.GameClassifyActivity;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.LuckyDrawActivity;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.login.GameDataSync;
import com.cmcm.cmgame.report.ReportBatcher;
import com.cmcm.cmgame.view.CmGameHeaderView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game lists and the screens their header tabs and page bridges open, on the stand-in's data,
 * for a host with rewards on.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListsTest {

    /**
     * The activity the views are hosted in; the header test replaces it to inflate again on a
     * fresh screen.
     */
    private Activity host;

    @Before
    public void start() throws Exception {
        CmGameAppInfo info = StandIn.appInfo();
        // Set before init so the SDK starts from settings with rewards already on.
        info.setRewarded(true);
        StandIn.init(info);
        CmGameSdk.initCmGameAccount();
        // Polls up to 600 times at 50 ms (about 30 s) until both cached objects exist and report
        // isFromRemote; if time runs out the loop just ends and setup carries on without failing.
        for (int i = 0; i < 600 && (GameDataCache.getClassifyTabs() == null
                || !GameDataCache.getClassifyTabs().isFromRemote() || GameDataCache.getSdkInfo() == null
                || !GameDataCache.getSdkInfo().isFromRemote()); i++) {
            Thread.sleep(50);
        }
        // setup() takes the activity through create, start and resume, so content set later gets
        // attached and laid out.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Pops the next intent the application was asked to start, so each call consumes the one it
     * returns and a second call sees the start after it.
     */
    private static Intent started() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds the host's scroll-view layout around a GameView placeholder, inflates it and idles
     * the looper, then returns the classify list that inflate leaves in the host.
     */
    private View inflatedGameView() {
        GameView placeholder = GameViewTest.hostWithGameView(host);
        placeholder.inflate(host);
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(R.id.cmgame_sdk_gameInfoClassifyView);
    }

    /**
     * With id 0 each direct child must itself be the TextView (as for the tab strip); otherwise
     * the TextView with that id is looked up inside each child, and a child lacking it makes the
     * cast or getText throw.
     */
    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            texts.add(((TextView) (id == 0 ? child : child.findViewById(id))).getText().toString());
        }
        return texts;
    }

    @Test
    public void gameCellTapStartsThatGameWithItsReportItem() {
        GameInfoClassifyView list = (GameInfoClassifyView) inflatedGameView();
        // shown reads children in getChildAt order, so its index is also the child index to click;
        // the row must be laid out for this to hold.
        int row = GameViewTest.shown(list).indexOf("Game Three");
        list.getChildAt(row).performClick();
        Intent intent = started();
        assertEquals(H5GameActivity.class.getName(), intent.getComponent().getClassName());
        // The report item carries the list's item id and the title of the block that holds Game
        // Three.
        assertEquals("g3", intent.getStringExtra("ext_game_id"));
        ReportBatcher.ReportItem item = intent.getParcelableExtra("ext_game_report_bean");
        assertEquals("hp_list", item.itemId);
        assertEquals("最近上新", item.blockTitle);
    }

    @Test
    public void gameInfoViewShowsAllGamesThreeARow() {
        // GameInfoView is built on its own, not through GameView, and shows every cached game.
        GameInfoView grid = new GameInfoView(host);
        host.setContentView(grid);
        // Called only to idle the looper so the grid lays out; its result is not used.
        GameViewTest.shown(grid);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Game One", "Game Two", "Game Three", "Game Four", "Game Five"),
                texts(grid, R.id.cmgame_sdk_gameNameTv));
        // With 3 spans, children 0 to 2 share the first row's top and child 3 starts a lower row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
    }

    @Test
    public void tabsClassifyViewShowsOnePagePerGameTab() {
        GameTabsClassifyView tabs = new GameTabsClassifyView(host);
        host.setContentView(tabs);
        shadowOf(Looper.getMainLooper()).idle();
        // The tab layout's first child is the strip holding one view per tab, read below by
        // texts(strip, 0).
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.cmgame_sdk_gameClassifyTabLayoutTitle)).getChildAt(0);
        ViewPager pager = tabs.findViewById(R.id.cmgame_sdk_gameClassifyViewPager);
        assertEquals(Arrays.asList("Home", "Puzzle"), texts(strip, 0));
        // The pager tags each page view with its position, so findViewWithTag(0) finds the Home
        // page.
        assertEquals(Arrays.asList("# 热门推荐", "Game One", "Game Two"),
                GameViewTest.shown((GameInfoClassifyView) pager.findViewWithTag(0)).subList(0, 3));
        // Clicking the strip's second tab must move the pager to item 1, the Puzzle page.
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Arrays.asList("# Puzzle", "Game Two", "Game Four"),
                GameViewTest.shown((GameInfoClassifyView) pager.findViewWithTag(1)));

        // Four game tabs behind a web tab, in a host's scroll view: after moving tab by tab to the
        // last and back, the first tab's page shows its games at its own height.
        StringBuilder json = new StringBuilder("{\"tabs\":[{\"type\":\"integral\",\"name\":\"Points\"}");
        // Appends four game tabs after the Points web tab, each with one category that lists a
        // single game; for "Two" that is tab "Tab Two" with category id and name "Two" and game
        // "Game Two".
        for (String game : Arrays.asList("One", "Two", "Three", "Four")) {
            json.append(",{\"type\":\"game\",\"name\":\"Tab ").append(game).append("\",\"categories\":[{\"id\":\"")
                    .append(game).append("\",\"name\":\"").append(game).append("\",\"max_show_number\":9,")
                    .append("\"game_names\":[\"Game ").append(game).append("\"]}]}");
        }
        // Appending "]}" closes the tabs array and the outer object.
        CmGameClassifyTabsInfo four = new Gson().fromJson(json + "]}", CmGameClassifyTabsInfo.class);
        four.setFromRemote(true);
        // Kept so finally can put the synced tabs back.
        CmGameClassifyTabsInfo all = GameDataCache.getClassifyTabs();
        GameDataCache.cacheClassifyTabs(four);
        try {
            NestedScrollView scroll = new NestedScrollView(host);
            // A fresh tabs view inside a NestedScrollView, as a host's scrolling screen would hold
            // it.
            scroll.addView(tabs = new GameTabsClassifyView(host));
            host.setContentView(scroll);
            shadowOf(Looper.getMainLooper()).idle();
            strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.cmgame_sdk_gameClassifyTabLayoutTitle)).getChildAt(0);
            pager = tabs.findViewById(R.id.cmgame_sdk_gameClassifyViewPager);
            // The strip lists only the four game tabs; the Points web tab gets no strip entry.
            assertEquals(Arrays.asList("Tab One", "Tab Two", "Tab Three", "Tab Four"), texts(strip, 0));
            // Steps one tab at a time out to the last and back to the first, idling a second after
            // each click so page changes and their layout finish.
            for (int tab : new int[] {1, 2, 3, 2, 1, 0}) {
                strip.getChildAt(tab).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Strip index 0 maps to pager tag 1 here, because tag 0 belongs to the Points tab that
            // the strip leaves out.
            GameInfoClassifyView first = pager.findViewWithTag(1);
            assertEquals(Arrays.asList("# One", "Game One"), GameViewTest.shown(first));
            assertTrue(first.getHeight() > 0);
        } finally {
            // Restores the synced tabs even if an assertion above failed.
            GameDataCache.cacheClassifyTabs(all);
        }
    }

    @Test
    public void headerTabsFollowTheSyncOpenTheirScreensAndRedPointsHideOnceTapped() throws Exception {
        // Inflated on the bundled tabs before the sync, the header follows the synced tabs.
        shadowOf(Looper.getMainLooper()).idle();
        // The tabs bundled in the app's assets, read the same way the cache holds them.
        CmGameClassifyTabsInfo bundled = new Gson().fromJson(new InputStreamReader(
                host.getAssets().open("cmgamesdk_classify_tabs_1.json")), CmGameClassifyTabsInfo.class);
        bundled.setFromRemote(true); // so that it takes the synced tabs' place in the cache
        GameDataCache.cacheClassifyTabs(bundled);
        inflatedGameView();
        CmGameHeaderView header = host.findViewById(R.id.cmgame_sdk_header_view);
        // Before the sync the header shows the two bundled tabs.
        assertEquals(Arrays.asList("All games", "Lucky draw"), texts(header, R.id.cmgame_sdk_tab_tv));
        GameDataSync.fetchClassifyTabs();
        // The probe looks up the header again each time and waits for the row to be rebuilt with
        // the four synced tabs.
        StandIn.await(() -> ((ViewGroup) host.findViewById(R.id.cmgame_sdk_header_view)).getChildCount() == 4);
        assertEquals(Arrays.asList("Puzzle", "Points", "Exchange", "Lucky draw"), texts(header, R.id.cmgame_sdk_tab_tv));
        // In tab order: a plain dot, the number 3, nothing, and a dot.
        assertEquals(Arrays.asList("dot", "3", "", "dot"), redPoints(header));

        header.getChildAt(0).performClick();
        Intent intent = started();
        assertEquals(GameClassifyActivity.class.getName(), intent.getComponent().getClassName());
        // The classify screen is built from the very intent the header tab queued, so its extras
        // decide the title and list.
        ActivityController<GameClassifyActivity> screen = Robolectric.buildActivity(GameClassifyActivity.class, intent).setup();
        Activity classify = screen.get();
        assertEquals("Puzzle", ((TextView) classify.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(Arrays.asList("# Puzzle", "Game Two", "Game Four"),
                GameViewTest.shown((GameInfoClassifyView) classify.findViewById(R.id.cmgame_sdk_gameInfoClassifyView)));
        // Recreated (as on a rotation), the screen shows its one restored page.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, the content holds exactly one page, so the restored page was not added
        // next to a new one.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.cmgame_sdk_classify_content)).getChildCount());

        // The Points and Exchange tabs both open CommonWebviewActivity, each with its own target
        // URL extra.
        header.getChildAt(1).performClick();
        intent = started();
        assertEquals(CommonWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://promo.example/credits", intent.getStringExtra("key_target_url"));
        header.getChildAt(2).performClick();
        assertEquals("https://promo.example/game-challenge/home", started().getStringExtra("key_target_url"));
        header.getChildAt(3).performClick();
        assertEquals(LuckyDrawActivity.class.getName(), started().getComponent().getClassName());
        // After each tab has been tapped once, none shows a red point.
        assertEquals(Arrays.asList("", "", "", ""), redPoints(header));
        // A web tab's page closing rebuilds the row, with the tapped red points still hidden.
        View tapped = header.getChildAt(0);
        // intent is still the Points tab's, since the Exchange intent was read inline without
        // being stored; finishing that web screen rebuilds the header row.
        Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get().finish();
        shadowOf(Looper.getMainLooper()).idle();
        // A different view at index 0 shows the row was rebuilt rather than reused.
        assertNotSame(tapped, header.getChildAt(0));
        assertEquals(Arrays.asList("", "", "", ""), redPoints(header));

        // The same order version shown again keeps the tapped tabs' red points hidden.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        inflatedGameView();
        assertEquals(Arrays.asList("", "", "", ""), redPoints((ViewGroup) host.findViewById(R.id.cmgame_sdk_header_view)));

        // With two tabs in all, the lone header tab spans the row between its margins.
        CmGameClassifyTabsInfo all = GameDataCache.getClassifyTabs();
        CmGameClassifyTabsInfo two = new CmGameClassifyTabsInfo();
        // Keeps only the first two synced tabs, Puzzle and Points.
        two.setTabs(new ArrayList<>(all.getTabs().subList(0, 2)));
        two.setFromRemote(true);
        // An inflate 5 s after the last one syncs again: no sync may land on the two tabs.
        StandIn.server().failing = true;
        // The server is set to fail and in-flight calls are awaited, so no sync started earlier
        // can replace the two tabs once they are cached.
        StandIn.await(StandIn::httpIdle);
        try {
            GameDataCache.cacheClassifyTabs(two);
            host = Robolectric.buildActivity(Activity.class).setup().get();
            inflatedGameView();
            header = host.findViewById(R.id.cmgame_sdk_header_view);
            ViewGroup.MarginLayoutParams lone = (ViewGroup.MarginLayoutParams) header.getChildAt(0).getLayoutParams();
            // The lone tab's width plus a left margin on each side fills the header; e.g. a 1080
            // px header with 40 px margins needs a 1000 px tab.
            assertEquals(header.getWidth(), lone.width + 2 * lone.leftMargin);
        } finally {
            StandIn.server().failing = false;
            // Puts back the synced tabs and lets the server answer again, even after a failure.
            GameDataCache.cacheClassifyTabs(all);
        }

        // A header whose row was scheduled with the bundled tabs, after the sync had cached its own
        // (as when the sync lands inside GameView.inflate), shows the synced tabs once attached.
        GameDataCache.cacheClassifyTabs(bundled);
        // Only created: the header is inflated but not yet attached when its row is scheduled
        // below.
        ActivityController<Activity> later = Robolectric.buildActivity(Activity.class).create();
        host = later.get();
        GameViewTest.hostWithGameView(host).inflate(host);
        GameDataSync.fetchClassifyTabs();
        // Waits until the sync has cached a tab object other than the bundled one.
        StandIn.await(() -> GameDataCache.getClassifyTabs() != bundled);
        header = host.findViewById(R.id.cmgame_sdk_header_view);
        // Schedules the row with the bundled, now stale, tabs after the synced ones are cached.
        header.init(host, bundled.getTabs());
        // Attaching the activity's views must bring the synced tabs in place of the stale ones.
        later.start().resume().visible();
        StandIn.await(() -> ((ViewGroup) host.findViewById(R.id.cmgame_sdk_header_view)).getChildCount() == 4);
        assertEquals(Arrays.asList("Puzzle", "Points", "Exchange", "Lucky draw"), texts(header, R.id.cmgame_sdk_tab_tv));
        header.getChildAt(0).performClick();
        // The Puzzle tab again opens a classify screen showing the Puzzle games.
        classify = Robolectric.buildActivity(GameClassifyActivity.class, started()).setup().get();
        assertEquals("Puzzle", ((TextView) classify.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(Arrays.asList("# Puzzle", "Game Two", "Game Four"),
                GameViewTest.shown((GameInfoClassifyView) classify.findViewById(R.id.cmgame_sdk_gameInfoClassifyView)));
    }

    /** Each header tab's red point: "dot", its number, or "" when hidden. */
    private static List<String> redPoints(ViewGroup header) {
        List<String> points = new ArrayList<>();
        for (int i = 0; i < header.getChildCount(); i++) {
            View dot = header.getChildAt(i).findViewById(R.id.cmgame_sdk_tab_redpoint);
            TextView num = header.getChildAt(i).findViewById(R.id.cmgame_sdk_tab_redpoint_num);
            // The dot wins: the number's text is read only when the dot is not visible, and ""
            // means neither shows.
            points.add(dot.getVisibility() == View.VISIBLE ? "dot"
                    : num.getVisibility() == View.VISIBLE ? num.getText().toString() : "");
        }
        return points;
    }

    /**
     * Returns the object registered on the activity's web_view under that JavaScript name, read
     * through Robolectric's shadow WebView.
     */
    private static Object bridge(Activity activity, String name) {
        WebView web = activity.findViewById(R.id.web_view);
        return shadowOf(web).getJavascriptInterface(name);
    }

    private static void call(Object bridge, String method, Object... args) throws Exception {
        // Takes the first public method with the matching name, whatever its parameter count; the
        // args must fit its parameters or invoke throws.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // Lets invoke reach a public method declared in a bridge class that is not itself
                // public.
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        // Reached only when no public method has that name.
        throw new NoSuchMethodException(method);
    }

    @Test
    public void pageBridgesOpenPagesGamesAndClose() throws Exception {
        // A web screen opened as a header tab would open it, with a target URL on the local
        // server.
        Activity page = Robolectric.buildActivity(CommonWebviewActivity.class,
                new Intent().putExtra("key_target_url", StandIn.url() + "/credits")).setup().get();
        Object js = bridge(page, "CommonGameJS");
        // CommonGameJS is a BaseGameJs, so its shared methods are called directly and the rest go
        // through call.
        BaseGameJs base = (BaseGameJs) js;
        assertTrue(base.getUserInfo(), base.getUserInfo().contains("\"uid\""));
        // The game list is a JSON array of the cached game ids, g1 to g5.
        assertEquals("[\"g1\",\"g2\",\"g3\",\"g4\",\"g5\"]", base.getGameList());
        base.openGameById("g2");
        assertEquals("g2", started().getStringExtra("ext_game_id"));
        call(js, "openLuckyPage", 2);
        // The lucky page is started through the main looper, so it is idled before the intent is
        // read; that intent is kept to build the draw screen below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent lucky = started();
        assertEquals(LuckyDrawActivity.class.getName(), lucky.getComponent().getClassName());
        // Opening the game list closes this web screen.
        call(js, "openGameList");
        assertTrue(page.isFinishing());
        // A web screen with no target URL still registers CommonGameJS, and its close finishes the
        // screen.
        page = Robolectric.buildActivity(CommonWebviewActivity.class, new Intent()).setup().get();
        call(bridge(page, "CommonGameJS"), "close");
        assertTrue(page.isFinishing());

        Activity draw = Robolectric.buildActivity(LuckyDrawActivity.class, lucky).setup().get();
        Object luckyJs = bridge(draw, "LuckyDrawJs");
        // openPointsCenter(5) opens the points web screen with 5 as its source; the default of 0
        // makes a missing extra fail the check.
        call(luckyJs, "openPointsCenter", 5);
        shadowOf(Looper.getMainLooper()).idle();
        Intent credits = started();
        assertEquals(CommonWebviewActivity.class.getName(), credits.getComponent().getClassName());
        assertEquals(5, credits.getIntExtra("source", 0));
        call(luckyJs, "close");
        assertTrue(draw.isFinishing());
    }
}
