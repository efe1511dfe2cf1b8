/*
 * Drives the SDK's account and game-data jobs as a host app would, against StandInServer. The jobs
 * covered are guest and restore-payload sign-in, the daily token refresh, sign-out, game-data sync
 * with its files and broadcasts, config switches and play limits, play time, reward reports, the
 * first-pack download and image loading. Before each test, start points the SDK at the server,
 * fixes the device id, waits for any earlier test's requests to finish and clears the sign-in.
 * Results are checked on both sides: in the client's prefs and caches, and in what the server
 * recorded (calls by path, rows by table, accounts by token or payload). The helpers return null
 * to mean "not yet" so they can be polled through StandIn.await.
 */
package com.cmcm.cmgame.login;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.LastPlayedStore;
import com.cmcm.cmgame.PlayTimeTracker;
import com.cmcm.cmgame.StandIn;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.AdConfigLoader;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.GameDataLoader;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.DefaultKeyValueStore;
import com.cmcm.cmgame.utils.FileUtil;
import com.cmcm.cmgame.utils.FirstPacketUtil;
import com.cmcm.cmgame.utils.IWebView;
import com.cmcm.cmgame.utils.KeyValueStoreHolder;
import com.cmcm.cmgame.utils.PlayLimitUtils;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.ZipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer;
import server.StandInServer.Account;
import server.StandInServer.Row;

import static com.cmcm.cmgame.StandIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and game-data jobs, each driven as a host app drives the SDK, against the stand-in
 * server. Statics (LoginManager, GameDataCache) live on across the tests of this class; the prefs
 * and files are each test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {
    private StandInServer server;
    private Application app;
    private final LoginManager login = LoginManager.getInstance();

    @Before
    public void startSdk() throws Exception {
        start(StandIn.appInfo());
    }

    /**
     * Kept apart from startSdk so a test can restart with a changed CmGameAppInfo, as the reward
     * test does after setRewarded(true).
     */
    private void start(CmGameAppInfo info) throws Exception {
        server = StandIn.server();
        app = RuntimeEnvironment.getApplication();
        // Set before init so that the public row's xaid column has a known value to assert.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device");
        StandIn.init(info);
        await(() -> StandIn.httpIdle() ? true : null); // an earlier test's sign-in or refresh has landed
        // Cleared only after the wait, so a sign-in still landing from an earlier test cannot
        // store its token after the clear.
        login.clearLoginInfo();
    }

    @Test
    public void sdkStartSendsThePublicRowWithTheDeviceValues() throws Exception {
        new H5ErrorReport().markImmediate().setUrl("sdk start").report();
        // find returns null until the row has arrived, so await keeps polling until then.
        Row row = await(() -> find("gamemoneysdk_business_h5game_errmsg", "url", "sdk start"));
        assertEquals(StandIn.APP_ID, row.common.get("cn"));
        assertEquals("standin-device", row.common.get("xaid"));
        assertEquals("20200103205131", row.common.get("iid"));
    }

    @Test
    public void guestSignInStoresTheAccountAndFetchesTheGameToken() throws Exception {
        // CopyOnWriteArrayList because the callback can add from another thread while the test
        // thread reads the list.
        List<String> payloads = new CopyOnWriteArrayList<>();
        CmGameSdk.setGameAccountCallback(payloads::add);
        login.ensureLogin();
        // The game token is fetched only after sign-in has stored the account, so once cmcp is
        // non-empty the token, uid and payload prefs are in place.
        String gameToken = await(() -> text(PrefsHelper.getString("cmcp", "")));
        Account account = server.byToken.get(PrefsHelper.getString("key_biz_token_cache", ""));
        assertEquals(account.uid, PrefsHelper.getLong("key_user_id_cache", 0L));
        assertEquals(account.payload, PrefsHelper.getString("key_restore_payload_cache", ""));
        // The callback ran exactly once, with the payload the server made for this guest.
        assertEquals(Arrays.asList(account.payload), payloads);
        assertTrue(gameToken.startsWith("gt-" + account.uid + "-"));
        // Removed so that later sign-ins in this class don't call into this test's list.
        CmGameSdk.removeGameAccountCallback();
    }

    @Test
    public void restorePayloadSignsInThatAccount() throws Exception {
        // With false the payload is only stored; the ensureLogin below then signs in with it
        // instead of as a guest.
        login.updateRestorePayload(false, "host-account-1"); // as given before init
        login.ensureLogin();
        await(() -> text(PrefsHelper.getString("cmcp", "")));
        assertEquals(server.byPayload.get("host-account-1").token, login.getToken());

        // With true the old game token is cleared at once, which the next assertion checks before
        // the new one has arrived.
        login.updateRestorePayload(true, "host-account-2");
        assertEquals("", PrefsHelper.getString("cmcp", ""));
        await(() -> text(PrefsHelper.getString("cmcp", "")));
        Account account = server.byPayload.get("host-account-2");
        assertEquals(account.token, PrefsHelper.getString("key_biz_token_cache", ""));
        assertEquals(account.uid, login.getUid());

        // A later start (prefs not open before init) restores another account over the cached
        // sign-in; restoring the stored one changes nothing.
        for (String payload : Arrays.asList("host-account-4", "host-account-4")) {
            // Auth calls counted before each round, to tell whether this round signed in again.
            int auths = count("/xyx_sdk/login/auth");
            // A new DefaultKeyValueStore means the payload is given before the SDK's prefs have
            // been opened.
            KeyValueStoreHolder.setStore(new DefaultKeyValueStore());
            login.updateRestorePayload(false, payload);
            StandIn.init(StandIn.appInfo());
            login.ensureLogin();
            await(() -> StandIn.httpIdle() ? text(PrefsHelper.getString("cmcp", "")) : null);
            assertEquals(server.byPayload.get(payload).token, login.getToken());
            // First round: the cached account is host-account-2, so restoring host-account-4 costs
            // one more auth call. Second round: host-account-4 is now cached, so the count stays
            // the same.
            assertEquals(payload.equals(account.payload) ? auths : auths + 1, count("/xyx_sdk/login/auth"));
            account = server.byPayload.get(payload);
        }
    }

    @Test
    public void tokenIsRefreshedOnceADay() throws Exception {
        signIn();
        String token = login.getToken();
        login.refreshToken();
        // Returns the token only when it has changed and the refresh time has been stored; until
        // then it returns null.
        String refreshed = await(() -> token.equals(login.getToken())
                || PrefsHelper.getLong("key_last_refresh_token", 0L) == 0L ? null : login.getToken());
        // The new token must belong to the same server account as the restore payload.
        assertEquals(server.byPayload.get(login.getRestorePayload()), server.byToken.get(refreshed));
        // The same day as the last refresh, so this call must not reach the server.
        login.refreshToken();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Backdating the stored refresh time by one calendar day lets the next refreshToken run
        // again.
        PrefsHelper.putLong("key_last_refresh_token", yesterday.getTimeInMillis());
        login.refreshToken();
        await(() -> refreshed.equals(login.getToken()) ? null : true);
        // Two refresh calls: the first one and the backdated one; the same-day call was skipped.
        assertEquals(2, count("/xyx_sdk/login/refresh_token"));
    }

    @Test
    public void signOutThenSignInGivesANewGuest() throws Exception {
        login.updateRestorePayload(false, "host-account-3");
        signIn();
        long uid = login.getUid();
        // Clearing the sign-in drops the restore payload given above too, so the next sign-in
        // creates a new guest.
        login.clearLoginInfo();
        assertFalse(login.isLoggedIn());
        signIn();
        Account account = server.byToken.get(login.getToken());
        assertNotEquals(uid, account.uid);
        // The payload was made by the server for the new guest, not host-account-3.
        assertTrue(account.payload.startsWith("rp-"));
    }

    @Test
    public void gameDataSyncCachesWritesAndAnnouncesThenReadsBack() throws Exception {
        List<String> broadcasts = new CopyOnWriteArrayList<>();
        // Only these two actions are heard, so exactly two broadcasts are expected even though
        // four fetches run.
        IntentFilter filter = new IntentFilter("action_game_info_update");
        filter.addAction("action_game_classify_tabs_info_update");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        GameDataSync.fetchGameInfo();
        GameDataSync.fetchClassifyTabs();
        GameDataSync.fetchAdConfig(StandIn.APP_ID, false);
        GameDataSync.fetchQuitRecommend(StandIn.APP_ID, false);
        File dir = FileUtil.getAppFilesDir(app);
        String[] files = {"cmgamenetinfo.json", "cmgamenet_classify_info_1.json", "cmgamenet_ad_config.json",
                "cmgamenet_quit_recommend_info.json"};
        // Waits for both broadcasts and for all four files to be written with content.
        await(() -> broadcasts.size() == 2 && Arrays.stream(files).allMatch(f -> new File(dir, f).length() > 0) ? true : null);
        String game = StandIn.url() + "/games/g1/1.0.0/index.html";
        assertEquals(game, GameDataCache.getSdkInfo().getGameList().get(0).getH5Game().getH5_game_url());
        assertEquals("热门推荐", GameDataCache.getClassifyTabs().getTabs().get(0).getCategories().get(0).getName());
        assertTrue(GameDataCache.getAdConfig().getAdConfig().containsKey(StandIn.APP_ID));
        assertEquals("g1", GameDataCache.getQuitRecommendList().get(1).getGameId());
        // read back: the files first, then the assets
        assertEquals(game, GameDataLoader.getGameSdkInfo().getGameList().get(0).getH5Game().getH5_game_url());
        // Five tabs come from the written file; the bundled assets read after the deletion below
        // give three.
        assertEquals(5, GameDataLoader.loadClassifyTabsInfo().getTabs().size());
        assertEquals(2, GameDataLoader.loadQuitRecommendList().size());
        assertTrue(AdConfigLoader.loadAdConfig().getAdConfig().containsKey(StandIn.APP_ID));
        // Deleting the written files makes each loader fall back to the assets, which hold other
        // data: 4 games, 3 tabs, 1 recommendation and no entry for this app id.
        for (String f : files) {
            assertTrue(new File(dir, f).delete());
        }
        assertEquals(4, GameDataLoader.getGameSdkInfo().getGameList().size());
        assertEquals(3, GameDataLoader.loadClassifyTabsInfo().getTabs().size());
        assertEquals(1, GameDataLoader.loadQuitRecommendList().size());
        assertFalse(AdConfigLoader.loadAdConfig().getAdConfig().containsKey(StandIn.APP_ID));
    }

    @Test
    public void switchesLookUpAppThenCommonAndGameThenDefault() throws Exception {
        GameDataSync.fetchAdConfig(StandIn.APP_ID, false);
        // The file is written after the cache, so this fetch (not an earlier test's) has landed.
        await(() -> new File(FileUtil.getAppFilesDir(app), "cmgamenet_ad_config.json").length() > 0
                && GameDataCache.getAdConfig().isFromRemote() ? true : null);
        // Each switch is looked up by app first, then common and game, then the default; the
        // server's config gives these values, and 9 only comes back for an unknown key.
        assertEquals(0, (int) PlayLimitUtils.getConfigValue("g1", "show_express_banner", 9, int.class));
        assertEquals(3, (int) PlayLimitUtils.getConfigValue("g2", "loading_ad_countdown_time", 9, int.class));
        assertEquals(0, (int) PlayLimitUtils.getConfigValue("g2", "interaction_ad_probability", 9, int.class));
        assertEquals(100, (int) PlayLimitUtils.getConfigValue("g1", "interaction_ad_probability", 9, int.class));
        assertEquals(9, (int) PlayLimitUtils.getConfigValue("g1", "no_such_switch", 9, int.class));
        List<Boolean> plays = new ArrayList<>();
        // Six calls with the same arguments; the expected answers repeat false, false, true every
        // three calls.
        for (int i = 0; i < 6; i++) {
            plays.add(PlayLimitUtils.canPlayGame("g1", 2, 1));
        }
        assertEquals(Arrays.asList(false, false, true, false, false, true), plays);
    }

    @Test
    public void playTimeIsRecordedReportedAndJoinedWithTheGameList() throws Exception {
        PlayTimeTracker tracker = PlayTimeTracker.getInstance();
        tracker.startPlay("http://games/g2", "g2");
        // Seven touches a second apart keep g2 counted as being played.
        touch(tracker, 7);
        // No row yet: g2's report is held back while the clock has not moved past its delay.
        assertNull(find("gamemoneysdk_game_playtime", "gamename", "g2"));
        // The next game starts while g2's report waits: its touches don't cancel that report, and
        // g2's seconds don't count as its own.
        tracker.startPlay("http://games/g3", "g3");
        touch(tracker, 6);
        // Four more idle seconds with no touches must not add to the total.
        int played = tracker.getTotalPlaySeconds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(played, tracker.getTotalPlaySeconds());
        // The last-played list is stored as JSON, so the id appears in quotes.
        assertTrue(PrefsHelper.getString("LASTPLAY_GAMELIST", "").contains("\"g2\""));
        List<GameInfo> recent = LastPlayedStore.getRecentGameInfos(6);
        // The recent list is joined with the cached game list, which is where the name comes from.
        assertEquals("Game Two", recent.get(0).getName());
        Row row = await(() -> find("gamemoneysdk_game_playtime", "gamename", "g2"));
        // At least five of the seconds touched on g2 are reported; g3's touches are not counted.
        assertTrue((Long) row.values.get("playtime") >= 5);
    }

    @Test
    public void rewardReportsReachTheServerWhenRewarded() throws Exception {
        // Sent while rewarded is off, before the restart, so it must never reach the server.
        GameDataSync.reportGameData("g1", "{\"score\":1}"); // not rewarded: dropped
        CmGameAppInfo info = StandIn.appInfo();
        info.setRewarded(true);
        start(info);
        // Signed in so that both reports carry the current token.
        signIn();
        GameDataSync.reportPlayTime("g1", 37);
        GameDataSync.reportGameData("g1", "{\"score\":2}");
        await(() -> server.rewards.size() == 2 ? true : null);
        assertTrue(server.rewards.stream().noneMatch(r -> r.contains("{\"score\":1}")));
        // Each entry in server.rewards is the path, a space, then the body; the token is matched
        // as its JSON field.
        String token = "\"token\":\"" + login.getToken() + "\"";
        assertTrue(server.rewards.stream().anyMatch(r -> r.startsWith("/xyxjili/gametime_report ")
                && r.contains("\"gametime\":37") && r.contains(token)));
        assertTrue(server.rewards.stream().anyMatch(r -> r.startsWith("/xyxjili/gamedata/report ")
                && r.contains("{\"score\":2}") && r.contains(token)));
    }

    @Test
    public void firstPackIsDownloadedUnzippedAndAnswersTheGame() throws Exception {
        List<String> loaded = new CopyOnWriteArrayList<>();
        // A proxy IWebView that records every loadUrl argument and returns null for every call.
        IWebView webView = (IWebView) Proxy.newProxyInstance(IWebView.class.getClassLoader(), new Class[] {IWebView.class},
                (proxy, method, args) -> "loadUrl".equals(method.getName()) && loaded.add((String) args[0]) ? null : null);
        String base = StandIn.url() + "/games/g1/1.0.0/";
        FirstPacketUtil pack = new FirstPacketUtil(app);
        pack.loadUrl(base + "index.html", webView);
        // The web view only gets its URL after the pack zip has been requested, which the next
        // assertions check.
        await(() -> loaded.isEmpty() ? null : true);
        assertEquals(base + "index.html", loaded.get(0));
        assertTrue(server.calls.contains("/games/g1/1.0.0/resource_g1_1.0.0.zip"));
        byte[] script = new byte[2000];
        // The query string is ignored when the request is matched to an unpacked file, and the
        // bytes match the file on disk.
        int n = pack.getInterceptResponse(base + "game.js?v=1").getData().read(script);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/games/g1/1.0.0/game.js")), Arrays.copyOf(script, n));
        // A file that is not in the pack yields no response.
        assertNull(pack.getInterceptResponse(base + "missing.js"));

        // A pack file without an extension is unzipped as a file.
        File zip = new File(app.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("g1/LICENSE"));
            out.write("MIT".getBytes());
        }
        File dir = new File(app.getCacheDir(), "pack");
        // The target directory must exist before unzip writes into it.
        dir.mkdirs();
        ZipUtils.unzip(zip.getPath(), dir.getPath());
        assertEquals("MIT", new String(Files.readAllBytes(new File(dir, "g1/LICENSE").toPath())));
    }

    @Test
    public void imagesGoToTheHostsImageLoader() {
        ImageLoader.load(app, "http://img/a.png", new ImageView(app));
        ImageLoader.load(app, "http://img/b.png", new ImageView(app), 0);
        // StandIn.images records each URL handed to the host's image loader.
        assertTrue(StandIn.images.containsAll(Arrays.asList("http://img/a.png", "http://img/b.png")));
    }

    /** Touches the game n times, a second apart. */
    private static void touch(PlayTimeTracker tracker, int n) {
        for (int i = 0; i < n; i++) {
            // The event time is the current uptime and the looper then moves one second, so
            // consecutive touches are one second apart on the clock the tracker reads.
            long now = SystemClock.uptimeMillis();
            tracker.onMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Signs in (as a guest, or with the payload given) and waits for the game token. */
    private void signIn() throws Exception {
        login.ensureLogin();
        await(() -> text(PrefsHelper.getString("cmcp", "")));
    }

    private int count(String path) {
        // Counts exact path matches only; a path with a query would not count.
        return (int) server.calls.stream().filter(path::equals).count();
    }

    private Row find(String table, String column, Object value) {
        for (Row row : server.rows) {
            // value.equals avoids a throw on a missing column, and numbers must match the stored
            // type, for example Long.
            if (table.equals(row.table) && value.equals(row.values.get(column))) {
                return row;
            }
        }
        return null;
    }

    private static String text(String value) {
        // Maps both null and empty to null, so await keeps polling until a value is stored.
        return value == null || value.isEmpty() ? null : value;
    }

}
