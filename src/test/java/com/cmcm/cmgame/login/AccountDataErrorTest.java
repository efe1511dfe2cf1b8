/*
 * Drives the sign-in and game-data jobs while StandInServer answers with failures, refusals or an
 * empty game list, and checks that the tokens, prefs, cached objects and written files from
 * earlier good answers stay as they were. Each test flips the server's failing, ret and noGames
 * fields. answerAgain clears them after every test and is also called partway through to get good
 * answers before the next step. Every wait goes through StandIn.await, which keeps polling while
 * its supplier returns null, so the log helpers answer true or null rather than false.
 */
package com.cmcm.cmgame.login;

import android.app.Application;

import com.cmcm.cmgame.StandIn;
import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.report.H5ErrorReport;
import com.cmcm.cmgame.utils.FileUtil;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.do_.do_.do_.do_.report.ReportManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;
import server.StandInServer.Row;

import static com.cmcm.cmgame.StandIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Failed (503) and refused (non-zero ret) answers, and an empty game list: the cache, files and
 * prefs stay as they were, and the sign-in steps send the token-error report.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDataErrorTest {
    private StandInServer server;
    private final LoginManager login = LoginManager.getInstance();

    @Before
    public void startSdk() throws Exception {
        server = StandIn.server();
        StandIn.init(StandIn.appInfo());
        // Each test starts signed out, so ensureLogin goes through the guest sign-in rather than
        // reusing a cached token.
        login.clearLoginInfo();
    }

    /**
     * Runs even when an assertion fails, so a failing or refusing server never carries over into
     * the next test.
     */
    @After
    public void answerAgain() {
        server.failing = false;
        server.ret = 0;
        server.noGames = false;
    }

    @Test
    public void failedOrRefusedSignInStepsLeaveThePrefsAndReportTokenErrors() throws Exception {
        // Any non-zero ret makes the server refuse, so the guest sign-in must leave the token
        // empty.
        server.ret = 1001;
        login.ensureLogin(); // guest: refused
        // Waits for both the request and its failure log, because the server records the call
        // before the client has handled the answer.
        await(() -> server.calls.contains("/xyx_sdk/login/guest") && has("游客登录失败") ? true : null);
        assertEquals("", login.getToken());
        server.failing = true;
        // Passing true starts the auth sign-in at once, without another ensureLogin call.
        login.updateRestorePayload(true, "host-account-9"); // auth: failed
        await(() -> seen("请求AuthLogin接口异常了："));
        assertEquals("", login.getToken());

        // Good answers again, so a real token and game token get stored; these are the values the
        // refused refresh and game-token requests below must not change.
        answerAgain();
        login.ensureLogin();
        // await returns the supplier's first non-null value, here the stored game token.
        String gameToken = await(() -> PrefsHelper.getString("cmcp", "").isEmpty() ? null : PrefsHelper.getString("cmcp", ""));
        String token = login.getToken();
        server.ret = 1001;
        login.refreshToken(); // refused
        await(() -> seen("刷新token失败，ret：1001"));
        GameTokenManager.requestGameToken(); // refused, then retried
        // Four failure logs: the refused request and its retries, all still answered with ret
        // 1001.
        await(() -> count("initGameAccountInfo fail2") == 4 ? true : null);
        assertEquals(token, login.getToken());
        // Still zero, because a refused refresh must not record a refresh time.
        assertEquals(0L, PrefsHelper.getLong("key_last_refresh_token", 0L));
        assertEquals(gameToken, PrefsHelper.getString("cmcp", ""));

        // The first batched row goes out at once; the others are cached and go out as the tracker's
        // auto poster sends them after a connectivity change. They are all queued once the sign-in
        // callbacks and the five game-token tasks have ended, and cached once an urgent row queued
        // after them has arrived.
        await(() -> tokenError(1, 1));
        await(() -> StandIn.httpIdle() && count("initGameAccountInfo run success") == 5 ? true : null);
        // Urgent, so it is posted at once; once it arrives, the batched token-error rows queued
        // before it have reached the cache.
        new H5ErrorReport().markImmediate().setUrl("after the token errors").report();
        await(() -> server.rows.stream().anyMatch(r -> "after the token errors".equals(r.values.get("url"))) ? true : null);
        // Posts the cached rows now instead of waiting for a connectivity change; the empty
        // callback ignores the outcome.
        ReportManager.getInstance().checkCacheReport(() -> { });
        await(() -> tokenError(4, 3));
        await(() -> tokenError(2, 3));
        await(() -> tokenError(3, 1));
    }

    /**
     * Rows hold their numbers as Long, so step and type are taken as long; an Integer would never
     * be equal to them.
     */
    private Row tokenError(long step, long type) {
        return server.rows.stream().filter(r -> "gamemoneysdk_token_error".equals(r.table)
                && r.values.get("step").equals(step) && r.values.get("errtype").equals(type)).findAny().orElse(null);
    }

    @Test
    public void failedRefusedOrEmptyGameDataLeavesTheCacheAndFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Good answers first, so each data set has a cached object and a written file to compare
        // against at the end.
        GameDataSync.fetchGameInfo();
        GameDataSync.fetchClassifyTabs();
        GameDataSync.fetchAdConfig(StandIn.APP_ID, false);
        File dir = FileUtil.getAppFilesDir(app);
        List<File> files = Arrays.asList(new File(dir, "cmgamenetinfo.json"),
                new File(dir, "cmgamenet_classify_info_1.json"), new File(dir, "cmgamenet_ad_config.json"));
        await(() -> files.stream().allMatch(f -> f.length() > 0) && GameDataCache.getAdConfig() != null ? true : null);
        CmGameSdkInfo games = GameDataCache.getSdkInfo();
        CmGameClassifyTabsInfo tabs = GameDataCache.getClassifyTabs();
        CmGameAdConfig adConfig = GameDataCache.getAdConfig();
        // The bytes are kept so that each file can be checked byte for byte after the bad answers.
        byte[][] contents = {Files.readAllBytes(files.get(0).toPath()), Files.readAllBytes(files.get(1).toPath()),
                Files.readAllBytes(files.get(2).toPath())};

        server.failing = true;
        GameDataSync.fetchGameInfo();
        GameDataSync.fetchClassifyTabs();
        GameDataSync.fetchAdConfig(StandIn.APP_ID, false);
        // Waits until all three fetches have logged their failure, so none is still running when
        // the server switches to refusing.
        await(() -> has("GetGameData error") && has("GetGameClassifyData error")
                && has("getGameAdConfigData got response:0") ? true : null);
        answerAgain();
        server.ret = 1001;
        GameDataSync.fetchGameInfo();
        GameDataSync.fetchClassifyTabs();
        // Only game info and classify tabs are fetched this time, so exactly two refusal logs are
        // expected.
        await(() -> count(" error and ret:1001") == 2 ? true : null);
        answerAgain();
        server.noGames = true;
        GameDataSync.fetchGameInfo();
        await(() -> seen("getGameData success but the game list is empty"));

        // assertSame, not equals: the cache must still hold the very objects from the good fetch,
        // not replacements with equal content.
        assertSame(games, GameDataCache.getSdkInfo());
        assertSame(tabs, GameDataCache.getClassifyTabs());
        assertSame(adConfig, GameDataCache.getAdConfig());
        for (int i = 0; i < files.size(); i++) {
            assertArrayEquals(contents[i], Files.readAllBytes(files.get(i).toPath()));
        }
    }

    /**
     * Gives null rather than false so it can be handed to await, which keeps polling on null.
     */
    private static Boolean seen(String log) {
        return has(log) ? true : null;
    }

    private static boolean has(String log) {
        return count(log) > 0;
    }

    private static int count(String log) {
        // Matches the text anywhere in any captured message of any tag, so one substring found in
        // two messages counts twice.
        return (int) ShadowLog.getLogs().stream().filter(l -> l.msg.contains(log)).count();
    }
}
