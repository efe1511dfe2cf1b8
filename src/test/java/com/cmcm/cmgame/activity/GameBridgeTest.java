/*
 * Calls the GameJs and RewardVideo objects registered on H5GameActivity's WebView directly, as the
 * game page would. It then checks the host callbacks (collected in events), the intents started,
 * the script evaluated in the page, and the reports that reach the server or its report cache.
 * startGame starts the SDK with the given ad ids and builds the game screen from the intent
 * startH5Game queued. finishPage then runs the WebViewClient's start and finish callbacks, so
 * page-ready work happens before the bridges are called.
 */
package com.cmcm.cmgame.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.StandIn;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static com.cmcm.cmgame.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's side of the game screen: the GameJs and RewardVideo objects called as the game page
 * calls them, and what the screen answers in the page. Ad ids come from the host's CmGameAppInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Host callbacks as strings, "id ad type/event" or "exit data", matched with contains.
     */
    private final List<String> events = new ArrayList<>();
    private H5GameActivity activity;
    private WebView web;

    /** Starts the SDK with these ad ids, and game g1. */
    private void startGame(CmGameAppInfo.TTInfo ads) throws Exception {
        CmGameAppInfo info = StandIn.appInfo();
        info.setRewarded(true);
        info.setTtInfo(ads);
        StandIn.init(info);
        CmGameSdk.setGameAdCallback((id, type, event) -> events.add(id + " ad " + type + "/" + event));
        CmGameSdk.setGameExitInfoCallback(data -> events.add("exit " + data));
        CmGameSdk.startH5Game("g1");
        // startH5Game queues the game screen's intent on the application; the activity is built
        // from it and taken through setup.
        activity = Robolectric.buildActivity(H5GameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The game screen's wrapper yields the platform WebView whose shadow holds the registered
        // interfaces.
        web = (WebView) activity.getWebView().getWebView();
    }

    /** The WebView loads the page. */
    private void finishPage() {
        // Started then finished with the last loaded URL, then 100 ms of looper time so work the
        // page's finish posts can run.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle(100);
    }

    private GameJs.GameJsInterface gameJs() {
        return (GameJs.GameJsInterface) shadowOf(web).getJavascriptInterface("GameJs");
    }

    private RewardVideoJs.RewardVideoJsInterface rewardVideo() {
        return (RewardVideoJs.RewardVideoJsInterface) shadowOf(web).getJavascriptInterface("RewardVideo");
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running work that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void gamePageReadsAccountAndReportsItsData() throws Exception {
        startGame(new CmGameAppInfo.TTInfo());
        finishPage();
        // The sign-in or token refresh that startH5Game began has landed: the account stays as it is.
        await(() -> LoginManager.getInstance().isLoggedIn() && StandIn.httpIdle());
        // The game token may arrive after sign-in, so it is awaited before use.
        await(() -> gameJs().getGameToken() != null);
        assertEquals(Long.toString(LoginManager.getInstance().getUid()), gameJs().getUserUid());
        assertTrue(gameJs().getUserInfo().contains(LoginManager.getInstance().getToken()));
        // The game token begins with "gt-" followed by the user's uid.
        assertTrue(gameJs().getGameToken().startsWith("gt-" + gameJs().getUserUid()));
        assertTrue(!gameJs().isAnonymous() && gameJs().getStartupTimestamp() > 0);
        assertEquals(StandIn.APP_ID, gameJs().getAppID());

        gameJs().setGameData("{\"score\":5}");
        // setGameData hands the same JSON to the exit callback at once.
        assertTrue(events.contains("exit {\"score\":5}"));
        await(() -> StandIn.server().rewards.toString().contains("gamedata/report"));

        gameJs().setState("loading_begin");
        gameJs().setState("loading_end");
        // The load begin and end states produce a game_load row in the game time table.
        await(() -> reported("gamemoneysdk_gametime", "game_load"));

        gameJs().openGameById("g2");
        assertEquals("g2", shadowOf(app).getNextStartedActivity().getStringExtra("ext_game_id"));
    }

    @Test
    public void rewardVideoEndsInPageCallback() throws Exception {
        CmGameAppInfo.TTInfo ads = new CmGameAppInfo.TTInfo();
        ads.setRewardVideoId("reward-1");
        startGame(ads);
        finishPage();
        rewardVideo().startRewardVideo();
        idle(100);
        // Showing the reward video ends with the page told it succeeded, and the host's callback
        // gets ad type 1 with events 1 and 3.
        assertEquals("javascript:onAdShowSuccess()", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(events.toString(), events.contains("g1 ad 1/1") && events.contains("g1 ad 1/3"));

        // Home pressed while the video plays: the page hears that it failed.
        rewardVideo().startRewardVideo();
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // The home-key broadcast is delivered straight to every receiver registered for it, with
        // the game screen as context.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(home)) {
            receiver.onReceive(activity, home);
        }
        idle(100);
        assertEquals("javascript:onAdShowFailed()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void interactionAdAndBanner() throws Exception {
        CmGameAppInfo.TTInfo ads = new CmGameAppInfo.TTInfo();
        ads.setFullVideoId("full-1");
        ads.setExpressBannerId("banner-1");
        startGame(ads);
        finishPage();
        rewardVideo().setInteractionPosId("page-id");
        idle(100);
        // Asked three times; the check only needs one event 1 for ad type 4.
        for (int i = 0; i < 3; i++) {
            rewardVideo().showInteractionAd();
        }
        idle(100);
        assertTrue(events.toString(), events.contains("g1 ad 4/1"));

        View banner = activity.findViewById(R.id.cmgame_sdk_banner_container);
        // The banner is given an id, idled so it can load, then shown and hidden, with the
        // container's visibility checked after each.
        rewardVideo().setBannerAdId("page-id");
        idle(100);
        rewardVideo().showBanner();
        idle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        rewardVideo().hideBanner();
        idle(100);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void pageReportsReachTheirTables() throws Exception {
        startGame(new CmGameAppInfo.TTInfo());
        finishPage();
        // Each entry holds a table suffix, the data the page sends, and a value expected in that
        // table's row; "" accepts any row of the table.
        String[][] reports = {{"game_h5_wujin", "game_ver=page-ver", "page-ver"},
            {"gametime", "gamename=g1&step=page-step&time=5", "page-step"},
            {"business_h5game_errmsg", "url=page-url&err_code=1&err_msg=m", "page-url"},
            {"tbs_info_report", "x=1", ""}, {"gameload", "x=1", ""}};
        for (String[] report : reports) {
            rewardVideo().reportData("gamemoneysdk_" + report[0], report[1]);
        }
        for (String[] report : reports) {
            // Every report is awaited, whether it was already uploaded or is still in the batch
            // cache.
            await(() -> reported("gamemoneysdk_" + report[0], report[2]));
        }
    }

    @Test
    public void loadingCardAndGameStartInterstitial() throws Exception {
        CmGameAppInfo.TTInfo ads = new CmGameAppInfo.TTInfo();
        ads.setLoadingNativeId("loading-1");
        StandIn.init(StandIn.appInfo());
        CmGameSdk.getCmGameAppInfo().setTtInfo(ads);
        // The loading ad is requested with the loading id set before the game starts, so the card
        // is ready when the game screen opens.
        NativeAdManager.getInstance().loadAd();
        idle(100);
        startGame(ads);
        // The card shows while the game loads and closes itself when its countdown ends.
        assertTrue(events.toString(), events.contains("g1 ad 6/1"));
        // The loading card's container is empty once its countdown has closed it.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.cmgame_sdk_loading_native_container)).getChildCount());

        ads = new CmGameAppInfo.TTInfo();
        ads.setGameLoad_EXADId("gameload-1");
        // A second start with only the game-load id set must show that interstitial.
        startGame(ads);
        assertTrue(events.toString(), events.contains("g1 ad 11/1"));
    }

    /**
     * A row of the table holding this text reached the stand-in, or waits in the report cache for the
     * next batch upload (a packet there keeps its strings XOR 0x88).
     */
    private boolean reported(String table, String text) throws Exception {
        // Rows the server received are checked first; an empty text matches any row of the table.
        for (StandInServer.Row row : StandIn.server().rows) {
            if (table.equals(row.table) && (text.isEmpty() || row.values.containsValue(text))) {
                return true;
            }
        }
        // The text's UTF-8 bytes are encoded the way cached packets hold them, so they can be
        // searched for in the raw files.
        byte[] coded = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < coded.length; i++) {
            coded[i] ^= (byte) 0x88;
        }
        // Only batch files named after the table plus "_" are searched; listFiles returns null
        // when the folder is missing, and that counts as no files.
        File[] cached = new File(app.getFilesDir(), "infoc_sdk_s/batch").listFiles((dir, name) -> name.startsWith(table + "_"));
        for (File file : cached == null ? new File[0] : cached) {
            try {
                // ISO-8859-1 maps each byte to one char, so a substring match here is an exact
                // byte-sequence match.
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                        .contains(new String(coded, StandardCharsets.ISO_8859_1))) {
                    return true;
                }
            } catch (NoSuchFileException uploaded) {
                // sent with a batch (or renamed for a retry) meanwhile: seen on the next look
            }
        }
        // Not seen yet, so await keeps polling.
        return false;
    }
}
