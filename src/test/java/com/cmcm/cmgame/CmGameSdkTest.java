/*
 * Drives CmGameSdk through init, guest sign-in, account restore and clear, and game queries,
 * checking results against the server object StandIn.server() returns. Name order makes a_ run
 * before any init, so its first calls see an uninitialised SDK. Later tests call start to init
 * again with their own settings, and d_ queries the data that b_ synced.
 */
package com.cmcm.cmgame;

import android.content.Context;

import com.cmcm.cmgame.cache.GameDataCache;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.login.LoginManager;
import com.cmcm.cmgame.utils.FileUtil;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.PrefsHelper;
import com.cmcm.cmgame.utils.X5Helper;
import com.do_.do_.do_.do_.report.EventReporter;
import com.google.gson.Gson;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static com.cmcm.cmgame.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The public API as a host app calls it, against the stand-in backend. The SDK keeps its state for
 * the whole class, so the tests run in name order: the calls made before init come first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CmGameSdkTest {

    /**
     * A fresh list for each test, because JUnit builds a new instance per method; it collects, in
     * order, every payload the account callback receives.
     */
    private final List<String> accounts = new ArrayList<>();

    /**
     * Inits again with default app info except showVip and registers the callback, so later
     * account payloads land in accounts.
     */
    private StandInServer start(boolean showVip) throws Exception {
        CmGameAppInfo info = StandIn.appInfo();
        info.setShowVip(showVip);
        StandIn.init(info);
        CmGameSdk.setGameAccountCallback(accounts::add);
        return StandIn.server();
    }

    @Test
    public void a_startSdk() throws Exception {
        StandInServer server = StandIn.server();
        // Before any init these calls must reach no server, so byToken stays empty.
        CmGameSdk.initCmGameAccount();
        CmGameSdk.clearCmGameAccount();
        assertTrue(server.byToken.isEmpty());

        CmGameAppInfo noId = StandIn.appInfo();
        noId.setAppId("");
        CmGameAppInfo noHost = StandIn.appInfo();
        noHost.setAppHost("");
        // Each app info lacks one required field and must make init throw
        // IllegalArgumentException; reaching fail means it did not.
        for (CmGameAppInfo bad : new CmGameAppInfo[] {noId, noHost}) {
            try {
                StandIn.init(bad);
                fail("no IllegalArgumentException");
            } catch (IllegalArgumentException expected) {
                // as documented
            }
        }

        CmGameAppInfo info = StandIn.appInfo();
        info.setQuitGameConfirmFlag(false);
        info.setQuitGameConfirmTip("tip");
        info.setRewarded(true);
        StandIn.init(info);
        // init must keep the same object and expose appId, host and the quit and reward settings
        // through GameSdkGlobals.
        assertSame(info, CmGameSdk.getCmGameAppInfo());
        assertEquals(StandIn.APP_ID, GameSdkGlobals.getAppId());
        assertEquals(StandIn.url(), GameSdkGlobals.getAppHost());
        assertTrue(!GameSdkGlobals.isQuitGameConfirmFlag() && GameSdkGlobals.isRewarded());
        assertEquals("tip", GameSdkGlobals.getQuitGameConfirmTip());
        // PrefsHelper writes to the cmgame_sdk preferences file, which is read back here directly.
        PrefsHelper.putString("host_key", "kept");
        assertEquals("kept", RuntimeEnvironment.getApplication()
                .getSharedPreferences("cmgame_sdk", Context.MODE_PRIVATE).getString("host_key", null));
        // The appId also appears in EventReporter's public values under cn.
        assertEquals(StandIn.APP_ID, EventReporter.getInstance().publicValues.getAsString("cn"));
        // init alone starts no sign-in.
        assertTrue(server.byToken.isEmpty());
        // The X5 module marks its engine ready in X5Helper; the check reads that mark.
        X5Helper.mX5InitSuccess = true;
        boolean x5 = CmGameSdk.getsX5InitSuccess();
        // The flag is reset before the assertion, so a failure cannot leave it set for later
        // tests.
        X5Helper.mX5InitSuccess = false;
        assertTrue(x5);
    }

    @Test
    public void b_signInAndSync() throws Exception {
        StandInServer server = start(false);
        CmGameSdk.initCmGameAccount();
        // Within 5 s a second call does nothing: it starts no second sign-in.
        CmGameSdk.initCmGameAccount();
        File quitList = new File(FileUtil.getAppFilesDir(RuntimeEnvironment.getApplication()),
                "cmgamenet_quit_recommend_info.json"); // written after its cache
        // Waits until sign-in is done and the sdk info, tabs, ad config and quit list have all
        // come from the server.
        await(() -> LoginManager.getInstance().isLoggedIn() && GameDataCache.getSdkInfo().isFromRemote()
                && GameDataCache.getClassifyTabs().isFromRemote() && GameDataCache.getAdConfig().isFromRemote()
                && quitList.length() > 0);
        StandInServer.Account account = server.byToken.get(LoginManager.getInstance().getToken());
        assertEquals(account.uid, LoginManager.getInstance().getUid());
        // The first payload the callback received is the new account's.
        assertEquals(account.payload, accounts.get(0));
        assertEquals(5, CmGameSdk.getGameInfoList().size());
        assertEquals("g1", GameDataCache.getQuitRecommendList().get(1).getGameId());
        // Exactly one guest login, even though initCmGameAccount ran twice.
        assertEquals(1, server.calls.stream().filter("/xyx_sdk/login/guest"::equals).count());
    }

    @Test
    public void c_restoreAndClearAccount() throws Exception {
        StandInServer server = start(false);
        LoginManager.getInstance().ensureLogin();
        await(() -> LoginManager.getInstance().isLoggedIn());

        // Restoring a payload must make that account's token current and report the payload
        // through the callback.
        CmGameSdk.restoreCmGameAccount("rp-host-account");
        await(() -> server.byPayload.containsKey("rp-host-account")
                && server.byPayload.get("rp-host-account").token.equals(LoginManager.getInstance().getToken()));
        assertEquals("rp-host-account", accounts.get(accounts.size() - 1));

        // Clearing signs in afresh with a different payload, and that account's server token
        // becomes current.
        CmGameSdk.clearCmGameAccount();
        await(() -> LoginManager.getInstance().isLoggedIn());
        String payload = LoginManager.getInstance().getRestorePayload();
        assertNotEquals("rp-host-account", payload);
        assertEquals(server.byPayload.get(payload).token, LoginManager.getInstance().getToken());
    }

    @Test
    public void d_queryGames() throws Exception {
        start(false);
        // Uses data cached by b_; an unknown id gives false and null.
        assertEquals("Game One", CmGameSdk.getGameInfoByGameId("g1").getName());
        assertTrue(CmGameSdk.hasGame("g2"));
        assertFalse(CmGameSdk.hasGame("nope"));
        assertNull(CmGameSdk.getGameInfoByGameId("nope"));

        assertEquals(5, CmGameSdk.getGameClassifyTabsData().size());
        assertEquals("[Game One, Game Two]", names(CmGameSdk.getHotGameInfoList()).toString());
        assertEquals("[Game Three]", names(CmGameSdk.getNewGameInfoList()).toString());
        // After recordPlay for g2, it alone is in the last-played list.
        LastPlayedStore.recordPlay("g2", 30);
        assertEquals("[Game Two]", names(CmGameSdk.getLastPlayGameInfoList()).toString());
        // After a play, a first tab without last-played sorting still gives its hot games.
        CmGameClassifyTabsInfo tabs = GameDataCache.getClassifyTabs();
        CmGameClassifyTabsInfo unsorted = new Gson().fromJson("{\"tabs\":[{\"type\":\"game\",\"categories\":[{\"id\":"
                + "\"hot\",\"name\":\"热门推荐\",\"max_show_number\":9,\"game_names\":[\"Game One\"]}]}]}", CmGameClassifyTabsInfo.class);
        unsorted.setFromRemote(true);
        GameDataCache.cacheClassifyTabs(unsorted);
        assertEquals("[Game One]", names(CmGameSdk.getHotGameInfoList()).toString());
        // Puts back the tabs saved before the swap, so the following checks use the synced ones.
        GameDataCache.cacheClassifyTabs(tabs);
        int plays = CmGameSdk.getGamePlayNumbers("g1");
        // The count for g1 falls in [10000, 20000) and is the same on a second call.
        assertTrue(plays >= 10000 && plays < 20000);
        assertEquals(plays, CmGameSdk.getGamePlayNumbers("g1"));

        // Tabs of type vip stay only for a host that shows them.
        CmGameClassifyTabsInfo vip = new Gson().fromJson("{\"tabs\":[{\"type\":\"game\"},{\"type\":\"vip\"}]}",
                CmGameClassifyTabsInfo.class);
        vip.setFromRemote(true);
        GameDataCache.cacheClassifyTabs(vip);
        // start reapplies showVip, and the same cached tabs then give two entries with vip shown
        // and only the game tab without it.
        start(true);
        assertEquals(2, CmGameSdk.getGameClassifyTabsData().size());
        start(false);
        assertEquals("game", CmGameSdk.getGameClassifyTabsData().get(0).getType());
        assertEquals(1, CmGameSdk.getGameClassifyTabsData().size());
    }

    /**
     * Game names in list order, for compact assertions.
     */
    private static List<String> names(List<GameInfo> games) {
        List<String> names = new ArrayList<>();
        for (GameInfo game : games) {
            names.add(game.getName());
        }
        return names;
    }

}
