/*
 * Robolectric tests of each ad wrapper the SDK uses, loaded and shown the way its SDK caller does
 * against a plain Activity whose content is the game screen layout. Setup gives the app info a
 * fresh, empty TTInfo so each test sets only the ids it needs. It initialises StandIn and records
 * every ad callback as "gameId/action/result" in events. Ad loads answer on the main looper, so
 * tests call idle between a load and a show. Reports are checked in the StandIn server's rows:
 * batched rows need awaitBatched to force an upload, and blank ids must each leave an error row
 * with err_code -1.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.StandIn;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.NativeAdController;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.activity.NativeAdManager;
import com.cmcm.cmgame.activity.NativeBannerAd;
import com.cmcm.cmgame.ad2.ExpressFeedAd;
import com.cmcm.cmgame.ad2.FallbackFeedAd;
import com.cmcm.cmgame.ad2.GameEndFeedAdManager;
import com.cmcm.cmgame.ad2.ListAdViewHolder;
import com.cmcm.cmgame.gamedata.AdIdProvider;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.AdPreloader;
import com.do_.do_.do_.do_.report.ReportManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import server.StandInServer.Row;

import static com.cmcm.cmgame.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each ad kind on the stand-in ad SDK, driven as its SDK caller drives it (H5GameActivity, GameView, the game list,
 * the quit dialog): ids from AdIdProvider (the host's TTInfo), events to the host's IGameAdCallback as
 * "gameId/adType/event", reports to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * The id and name of game g1; several ad reports and events carry them.
     */
    private static final String GAME_ID = "g1";
    private static final String GAME_NAME = "Game One";

    private final List<String> events = new ArrayList<>();
    /**
     * Tests set ids on this object after init, and AdIdProvider returns the values it holds at
     * call time; the quit-dialog test relies on this when it adds an express id between shows.
     */
    private CmGameAppInfo.TTInfo ids;
    private Activity activity;

    @Before
    public void startHost() throws IOException {
        CmGameAppInfo info = StandIn.appInfo();
        ids = new CmGameAppInfo.TTInfo();
        info.setTtInfo(ids);
        StandIn.init(info);
        // Each callback becomes one string; for example, an interstitial produces "g1/8/1" when
        // shown and "g1/8/3" when closed.
        CmGameSdk.setGameAdCallback((gameId, action, rs) -> events.add(gameId + "/" + action + "/" + rs));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game screen's layout holds the banner, loading-card and insert-ad containers.
        activity.setContentView(R.layout.cmgame_sdk_activity_h5_game_layout);
    }

    @Test
    public void interstitialShowsClosesTellsTheHostAndReports() throws Exception {
        ids.setExpressInteractionId("inter");
        InteractionAd ad = new InteractionAd(activity);
        ad.loadAd(AdIdProvider.getExpressInteractionId(), GAME_NAME, GAME_ID); // H5GameActivity's order
        idle();
        List<String> dismissed = new ArrayList<>();
        // showAd returns true only for a loaded ad and runs the callback when the ad's dialog is
        // dismissed.
        assertTrue(ad.showAd(() -> dismissed.add("dismissed")));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();
        assertEquals(1, dismissed.size());
        assertEquals(Arrays.asList(GAME_ID + "/8/1", GAME_ID + "/8/3"), events);

        // The show row is batched, so awaitBatched forces it out; action 1 marks the show and
        // carries the game name.
        Row show = awaitBatched(() -> find("gamemoneysdk_ad_action", "adid", "inter"));
        assertEquals(1L, show.values.get("action"));
        assertEquals(GAME_NAME, show.values.get("gamename"));
    }

    @Test
    public void gameLoadInterstitialTellsTheHostItsGame() {
        // With no loading-card id set, the game screen loads and shows the game-load interstitial,
        // which reports 11/1.
        ids.setGameLoad_EXADId("game_load");
        Intent intent = new Intent(activity, H5GameActivity.class).putExtra("ext_url", StandIn.url() + "/game.html")
                .putExtra("ext_name", GAME_NAME).putExtra("ext_game_id", GAME_ID);
        Robolectric.buildActivity(H5GameActivity.class, intent).setup(); // with no loading card it loads this one
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events.contains(GAME_ID + "/11/1"));
    }

    @Test
    public void fullScreenVideoPlaysThroughClosesAndShowsAgain() {
        ids.setFullVideoId("full");
        FullScreenVideoAd ad = new FullScreenVideoAd(activity);
        ad.loadAd(AdIdProvider.getFullVideoId(), GAME_NAME, GAME_ID);
        idle();
        List<String> closed = new ArrayList<>();
        // The first show uses up the loaded video, so the second fails until idle lets the next
        // load answer.
        assertTrue(ad.show(false, () -> closed.add("closed")));
        assertFalse(ad.show(false, () -> closed.add("closed"))); // shown already, the next not loaded yet
        idle();
        assertEquals(1, closed.size());
        // Shown (4/1) and closed (4/3) are reported once each.
        assertEquals(Arrays.asList(GAME_ID + "/4/1", GAME_ID + "/4/3"), events);
        // The close preloaded the next video.
        assertTrue(ad.show(false, () -> closed.add("closed")));
        idle();
        assertEquals(2, closed.size());
    }

    @Test
    public void bannersShowInTheContainerAndHide() {
        ids.setExpressBannerId("express_banner");
        ids.setNative_banner_id("native_banner");
        ViewGroup container = activity.findViewById(R.id.cmgame_sdk_banner_container);
        ExpressBannerAd express = new ExpressBannerAd(activity);
        express.setContainer(container);
        express.loadAd(AdIdProvider.getExpressBannerId(), GAME_NAME, GAME_ID);
        idle();
        // Showing adds the one banner view and makes the container visible; hideAd sets it to
        // GONE.
        assertTrue(express.showAd());
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        express.hideAd();
        assertEquals(View.GONE, container.getVisibility());

        NativeBannerAd banner = new NativeBannerAd();
        banner.setContainer(container);
        banner.loadBannerAd(AdIdProvider.getNativeBannerId(), GAME_NAME, GAME_ID);
        idle();
        assertTrue(banner.show());
        idle();
        View view = container.getChildAt(0);
        // The native banner binds the ad's title into the description text and requests its image
        // through StandIn.images.
        assertEquals("Stand-in ad native_banner", text(view, R.id.cmgame_sdk_desc_tx));
        assertTrue(StandIn.images.contains("https://ad.example/image/native_banner.png"));
        banner.hide();
        assertEquals(View.GONE, view.getVisibility());
        // Only the shows report: express banner 7/1 and native banner 3/1; hiding reports nothing.
        assertEquals(Arrays.asList(GAME_ID + "/7/1", GAME_ID + "/3/1"), events);
    }

    @Test
    public void nativeAdsWithoutAnImageGiveWayToTheNext() {
        // The stand-in's first ad for a "noimage" id has no image.
        NativeBannerAd banner = new NativeBannerAd();
        banner.setContainer(activity.findViewById(R.id.cmgame_sdk_banner_container));
        banner.loadBannerAd("noimage_banner", GAME_NAME, GAME_ID);
        idle();
        // The first ad has no image, so show declines and drops it instead of binding it.
        assertFalse(banner.show());
        assertFalse(banner.show()); // nothing queued: loads the next
        idle();
        assertTrue(banner.show());

        ViewGroup card = activity.findViewById(R.id.cmgame_sdk_loading_native_container);
        NativeAdController controller = new NativeAdController("noimage_card");
        controller.preloadAd();
        idle();
        // The card controller follows the same pattern: it declines the image-less ad, the next
        // call starts a fresh load, and after idle the cached ad is shown.
        assertFalse(controller.showCachedAd(card, GAME_NAME, GAME_ID));
        assertFalse(controller.showCachedAd(card, GAME_NAME, GAME_ID));
        idle();
        assertTrue(controller.showCachedAd(card, GAME_NAME, GAME_ID));
        controller.dismissAd();
    }

    @Test
    public void nativeInsertAdBindsShowsAndHides() {
        ids.setInterId("insert");
        ViewGroup root = activity.findViewById(R.id.cmgame_sdk_image_ad_root);
        NativeInsertAdView ad = new NativeInsertAdView(root);
        ad.loadAd(AdIdProvider.getInterstitialId(), GAME_NAME, GAME_ID);
        idle();
        // Binds the title, description and image into the root. This ad shows the detail button
        // and hides the download button.
        assertTrue(ad.showAd(activity));
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Stand-in ad insert", text(root, R.id.cmgame_sdk_ad_title));
        assertEquals("Description of the stand-in ad insert", text(root, R.id.cmgame_sdk_text_ad));
        assertTrue(StandIn.images.contains("https://ad.example/image/insert.png"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.cmgame_sdk_button_ad_detail).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.cmgame_sdk_button_ad_download).getVisibility());
        assertEquals(Arrays.asList(GAME_ID + "/5/1"), events);
        assertTrue(ad.hideAd());
        // hideAd leaves the root INVISIBLE, whereas a root that never showed an ad stays GONE, as
        // the blank-id test checks.
        assertEquals(View.INVISIBLE, root.getVisibility());
    }

    @Test
    public void loadingCardShowsWithCountdownAndClosesItself() {
        ids.setLoadingNativeId("card");
        // Gson accepts the single quotes. The per-game entry sets a three-second auto-close
        // countdown for g1, and isFromRemote marks it as fetched.
        CmGameAdConfig config = new Gson().fromJson("{'isFromRemote':true,'ad_config':{'common':{'interactionADConfig':"
                + "{'" + GAME_ID + "':{'loading_ad_countdown_time':3}}}}}", CmGameAdConfig.class);
        GameDataCache.cacheAdConfig(config); // as GameDataSync.fetchAdConfig caches it
        NativeAdManager.getInstance().loadAd(); // GameView.inflate preloads it
        idle();
        ViewGroup container = activity.findViewById(R.id.cmgame_sdk_loading_native_container);
        assertTrue(NativeAdManager.getInstance().showAd(container, GAME_NAME, GAME_ID)); // H5GameActivity's order
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("[Stand-in ad card]", text(container, R.id.cmgame_sdk_ad_title));
        // The tip is the countdown pattern formatted with 3 seconds.
        assertEquals(activity.getString(R.string.cmgame_sdk_business_interstitial_countdown_pattern2, 3),
                text(container, R.id.cmgame_sdk_auto_close_tip));
        assertEquals(Arrays.asList(GAME_ID + "/6/1"), events);
        // After three simulated seconds the card closes itself, hides the container and removes
        // its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        // Releases the singleton so later tests do not see this card.
        NativeAdManager.getInstance().release();
    }

    @Test
    public void gameListRowsShowPreloadedFeedAdsUntilReleased() {
        ViewGroup list = activity.findViewById(R.id.cmgame_sdk_web_view_container);
        ids.setGameListExpressFeedId("list_express");
        AdPreloader.releaseAllAds(); // the managers keep the slot of their first load until released
        // Preloads two feed ads, as the list does after inserting two ad rows.
        AdPreloader.preloadFeedAd(2); // GameClassifyAdapter, after inserting two ad rows
        idle();
        ListAdViewHolder row = row(list);
        // Binds the row for list position 3; the express ad renders after idle and makes the
        // content layout visible.
        row.loadAndShowAd(3);
        idle();
        assertEquals(1, ((ViewGroup) row.itemView.findViewById(R.id.cmgame_sdk_ad_container)).getChildCount());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.cmgame_sdk_content_layout).getVisibility());

        // With the express id empty, the list falls back to the list feed id.
        ids.setGameListExpressFeedId("");
        ids.setGameListFeedId("list_feed");
        AdPreloader.releaseAllAds();
        AdPreloader.preloadFeedAd(1);
        idle();
        row = row(list);
        row.loadAndShowAd(3);
        // Preloaded: bound at once.
        assertEquals("Stand-in ad list_feed", text(row.itemView, R.id.cmgame_sdk_ad_title));
        idle();
        // List ads carry an empty game id: 12/1 for the express row and 9/1 for the feed row.
        assertEquals(Arrays.asList("/12/1", "/9/1"), events);

        AdPreloader.releaseAllAds(); // as the list does when it is detached
        row = row(list);
        row.loadAndShowAd(3);
        // With nothing preloaded, the content layout stays hidden until the load answers on idle.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.cmgame_sdk_content_layout).getVisibility());
        idle();
        assertEquals("Stand-in ad list_feed", text(row.itemView, R.id.cmgame_sdk_ad_title));
    }

    @Test
    public void gameListRowReboundBeforeItsAdLoadsGetsItAndEmptyLoadsStop() {
        ViewGroup list = activity.findViewById(R.id.cmgame_sdk_web_view_container);
        ids.setGameListExpressFeedId("list_express");
        AdPreloader.releaseAllAds();
        row(list).loadAndShowAd(3);
        // A second holder is bound to the same position before the first load answers; the answer
        // goes to this latest holder.
        ListAdViewHolder rebound = row(list); // the list binds position 3 again, in another row
        rebound.loadAndShowAd(3);
        idle();
        assertEquals(View.VISIBLE, rebound.itemView.findViewById(R.id.cmgame_sdk_content_layout).getVisibility());

        ids.setGameListExpressFeedId("");
        ids.setGameListFeedId("list_feed");
        AdPreloader.releaseAllAds();
        row(list).loadAndShowAd(3);
        rebound = row(list);
        rebound.loadAndShowAd(3);
        idle();
        assertEquals(View.VISIBLE, rebound.itemView.findViewById(R.id.cmgame_sdk_content_layout).getVisibility());

        // With no inventory each manager asks once more, then stops.
        ids.setGameListFeedId("empty_feed");
        AdPreloader.releaseAllAds();
        AdPreloader.preloadFeedAd(1);
        assertLoadsStop();
        ids.setGameListExpressFeedId("empty_express");
        AdPreloader.releaseAllAds();
        AdPreloader.preloadFeedAd(1);
        assertLoadsStop();
    }

    @Test
    public void quitDialogFeedAdShowsFallbackOrExpressAndIsDismissed() {
        ViewGroup container = activity.findViewById(R.id.cmgame_sdk_web_view_container);
        ids.setGameEndFeedAdId("quit_feed");
        GameEndFeedAdManager.getInstance().loadAd(); // H5GameActivity.initAdConfig preloads it
        idle();
        // GameQuitDialog passes its gameId (the game's name) and its scene (the game's id).
        assertTrue(GameEndFeedAdManager.getInstance().showAd(container, GAME_NAME, GAME_ID));
        idle();
        assertEquals("Stand-in ad quit_feed", text(container, R.id.cmgame_sdk_ad_title));
        // Dismissing hides the container and removes the fallback ad's views.
        GameEndFeedAdManager.getInstance().dismissAd();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        // Once an express id is set, the next show uses the express ad and places it in the inner
        // ad container.
        ids.setGameEndExpressFeedAdId("quit_express");
        assertTrue(GameEndFeedAdManager.getInstance().showAd(container, GAME_NAME, GAME_ID));
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, ((ViewGroup) container.findViewById(R.id.cmgame_sdk_ad_container)).getChildCount());
        GameEndFeedAdManager.getInstance().dismissAd();
        assertEquals(0, container.getChildCount());
        // The dialog closed before the next (preloaded) ad has rendered.
        assertTrue(GameEndFeedAdManager.getInstance().showAd(container, GAME_NAME, GAME_ID));
        GameEndFeedAdManager.getInstance().dismissAd();
        idle();
        // The render that arrives after the dismiss adds nothing to the container.
        assertEquals(0, container.getChildCount());
        // Fallback reports 13/1 and express reports 14/1; the third show, dismissed before
        // rendering, reports nothing.
        assertEquals(Arrays.asList(GAME_ID + "/13/1", GAME_ID + "/14/1"), events);
    }

    @Test
    public void adsDismissedBeforeTheirLoadAnswersStayHidden() {
        ViewGroup quit = activity.findViewById(R.id.cmgame_sdk_web_view_container);
        ExpressFeedAd feed = new ExpressFeedAd("quit_express");
        feed.loadAndShowAd(quit, GAME_NAME, GAME_ID);
        idle();
        // The second load is still pending when the dismiss comes, so its answer is dropped and
        // the first ad's views are removed as well.
        feed.loadAndShowAd(quit, GAME_NAME, GAME_ID);
        feed.dismissAd();
        idle();
        assertEquals(0, quit.getChildCount());

        ViewGroup card = activity.findViewById(R.id.cmgame_sdk_loading_native_container);
        NativeAdController controller = new NativeAdController("card");
        // The card controller follows the same pattern: it is dismissed while its second load is
        // pending, and it ends GONE and empty.
        controller.showAd(card, GAME_NAME, GAME_ID);
        idle();
        controller.showAd(card, GAME_NAME, GAME_ID);
        controller.dismissAd();
        idle();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(0, card.getChildCount());
    }

    @Test
    public void gameListInterstitialShowsOnce() {
        ids.setGamelistExpressInteractionId("list_inter");
        new InteractionAdLoader(activity).loadInteractionAd(AdIdProvider.getGamelistExpressInteractionId());
        idle();
        // The list interstitial shows right after loading, and it is shown exactly once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The list interstitial reports with an empty game id.
        assertEquals(Arrays.asList("/10/1"), events);
    }

    @Test
    public void blankIdsGetNoFillReportedAndNothingShown() throws Exception {
        String none = " "; // passes the callers' empty checks; the ad network fills nothing for it
        ids.setGameListExpressFeedId(none);
        InteractionAd inter = new InteractionAd(activity);
        inter.loadAd(none, GAME_NAME, GAME_ID);
        FullScreenVideoAd video = new FullScreenVideoAd(activity);
        video.loadAd(none, GAME_NAME, GAME_ID);
        ViewGroup bannerContainer = activity.findViewById(R.id.cmgame_sdk_banner_container);
        ExpressBannerAd express = new ExpressBannerAd(activity);
        express.setContainer(bannerContainer);
        express.loadAd(none, GAME_NAME, GAME_ID);
        NativeBannerAd banner = new NativeBannerAd();
        banner.setContainer(bannerContainer);
        banner.loadBannerAd(none, GAME_NAME, GAME_ID);
        ViewGroup root = activity.findViewById(R.id.cmgame_sdk_image_ad_root);
        NativeInsertAdView insert = new NativeInsertAdView(root);
        insert.loadAd(none, GAME_NAME, GAME_ID);
        ViewGroup card = activity.findViewById(R.id.cmgame_sdk_loading_native_container);
        new NativeAdController(none).showAd(card, GAME_NAME, GAME_ID);
        // The feed preload picks up the blank list express id set above.
        AdPreloader.releaseAllAds();
        AdPreloader.preloadFeedAd(1);
        ViewGroup quit = activity.findViewById(R.id.cmgame_sdk_web_view_container);
        new ExpressFeedAd(none).loadAndShowAd(quit, GAME_NAME, GAME_ID);
        new FallbackFeedAd(none).loadAndShowAd(quit, GAME_NAME, GAME_ID);
        new InteractionAdLoader(activity).loadInteractionAd(none);
        idle();

        // None of the blank-id ads loaded, so every show returns false; passing null callbacks is
        // fine because nothing is ever shown.
        assertFalse(inter.showAd(null));
        assertFalse(video.show(false, null));
        assertFalse(express.showAd());
        assertFalse(banner.show());
        assertFalse(insert.showAd(activity));
        idle();
        assertTrue(events.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(0, quit.getChildCount());
        // Each of these labels must appear in the url column of some no-fill error row; extra rows
        // do not fail the check.
        Set<String> expected = new HashSet<>(Arrays.asList("模板插屏", "游戏内全屏视频", "模板banner", "原生banner",
                "游戏内插屏", "\u5f00\u5c4f\u5927\u5361", "游戏列表信息流", "\u6e38\u620f\u9000\u51fa\u4fe1\u606f\u6d41",
                "游戏列表模板插屏"));
        Set<String> urls = new HashSet<>();
        // await keeps polling while the lambda returns null and returns the set once every label
        // is present.
        await(() -> {
            for (Row row : StandIn.server().rows) {
                // Numeric row values are read as Long, so the err_code is compared to -1 after the
                // cast.
                if ("gamemoneysdk_business_h5game_errmsg".equals(row.table) && (Long) row.values.get("err_code") == -1) {
                    urls.add((String) row.values.get("url"));
                }
            }
            return urls.containsAll(expected) ? urls : null;
        });
    }

    private ListAdViewHolder row(ViewGroup list) {
        // Inflates with the list's layout params, without attaching, and then adds the item, so
        // each call returns a fresh holder in the list.
        View item = LayoutInflater.from(activity).inflate(R.layout.cmgame_sdk_feed_ad_item, list, false);
        list.addView(item);
        return new ListAdViewHolder(item);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main looper runs dry within a few tasks (a reload loop never does). */
    private static void assertLoadsStop() {
        // Runs at most ten tasks; a load that keeps posting retries would leave the looper busy
        // after that.
        for (int i = 0; i < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Returns the first row that matches, or null, which makes await keep polling.
     */
    private static Row find(String table, String column, Object value) throws IOException {
        for (Row row : StandIn.server().rows) {
            if (table.equals(row.table) && value.equals(row.values.get(column))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Batched rows go out with the next batch upload. Once an urgent row sent after them has arrived, the one
     * report queue has cached them; then the cache upload runs as the connectivity check runs it.
     */
    private static Row awaitBatched(Callable<Row> probe) throws Exception {
        // An urgent error report sent after the batched rows; once it has arrived, the report
        // queue has cached the rows that came before it.
        new H5ErrorReport().markImmediate().setUrl("after the ad rows").report();
        await(() -> find("gamemoneysdk_business_h5game_errmsg", "url", "after the ad rows"));
        // Uploads the cached rows the way the connectivity check does; the completion callback is
        // not needed here.
        ReportManager.getInstance().checkCacheReport(() -> { });
        return await(probe);
    }

}
