/*
 * Robolectric tests that drive the game screen the way a host app reaches it. Each test calls
 * CmGameSdk.startH5Game, takes the intent the SDK recorded on the shadow application, and builds
 * H5GameActivity from that intent. It then plays WebView client callbacks, touches and clicks
 * against the screen. Setup writes the saved ad config, initialises the SDK, and registers host
 * callbacks that append to the shared events list, which tests compare in order. The main looper
 * runs only when a test calls idle, so posted and delayed work happens only at those points.
 */
package com.cmcm.cmgame.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.StandIn;
import com.cmcm.cmgame.dialog.GameQuitDialog;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.utils.FileUtil;
import com.cmcm.cmgame.view.CmGameTopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cmcm.cmgame.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen as a host app reaches it: CmGameSdk.startH5Game, the system creating the screen
 * it asked for, the WebView reporting its page, and the player's taps. The switches come from the
 * ad config a previous sync saved (more menu and permission screen on).
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    /**
     * The permission screen asks for both of these; setup grants them so games open directly, and
     * the permission test denies them again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Host callback record in arrival order, such as "click g1", "state 2" or "played g3 7";
     * assertions compare its toString form.
     */
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startGame so a test can pause, resume or send a new intent to the same screen.
     */
    private ActivityController<H5GameActivity> controller;

    @Before
    public void start() throws Exception {
        // Written before StandIn.init; the default entry under interactionADConfig turns on both
        // game_more_list_popup_switch and request_permission_switch.
        FileUtil.writeFile(FileUtil.getAppFilesDir(app) + "/cmgamenet_ad_config.json", "{\"ad_config\":{\"common\":"
                + "{\"interactionADConfig\":{\"default\":{\"game_more_list_popup_switch\":true,\"request_permission_switch\":true}}}}}");
        CmGameAppInfo info = StandIn.appInfo();
        info.setRewarded(true);
        // A game-end express feed id gives the quit dialog an ad for its ad container, which
        // leaveGameThroughQuitDialog expects to be non-empty.
        info.getTtInfo().setGameEndExpressFeedAdId("quit-feed");
        StandIn.init(info);
        // Clears any floating host view left over from hostViewFloatsOverTheGame, because
        // setMoveView is set through a static SDK call.
        CmGameSdk.setMoveView(null);
        CmGameSdk.setGameClickCallback((name, id) -> events.add("click " + id));
        CmGameSdk.setGameStateCallback(state -> events.add("state " + state));
        CmGameSdk.setGamePlayTimeCallback((id, seconds) -> events.add("played " + id + " " + seconds));
        // With both permissions granted, startH5Game starts the game screen itself instead of the
        // permission screen.
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Starts a game as the host does and lets the system create the screen it asked for. */
    private H5GameActivity startGame(String gameId) {
        // The SDK only records the start on the application; the next line builds the requested
        // activity from that intent and runs it through create, start and resume.
        CmGameSdk.startH5Game(gameId);
        controller = Robolectric.buildActivity(H5GameActivity.class, startedIntent(gameId)).setup();
        return controller.get();
    }

    private Intent startedIntent(String gameId) {
        // Takes the oldest recorded start and fails unless its ext_game_id matches, so a start
        // that went to the wrong game is caught here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(gameId, intent.getStringExtra("ext_game_id"));
        return intent;
    }

    private static WebView webView(H5GameActivity activity) {
        // getWebView returns a wrapper; the inner view is cast so Robolectric's WebView shadow can
        // be queried.
        return (WebView) activity.getWebView().getWebView();
    }

    /** The WebView loads the page. */
    private static void finishPage(H5GameActivity activity) {
        WebView web = webView(activity);
        // Robolectric's WebView never loads anything, so the client's start and finish callbacks
        // are called by hand with the URL that loadUrl last received.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Lets the work posted after page finish run, such as hiding the loading overlay and
        // showing the WebView.
        idle(100);
    }

    private static void idle(long millis) {
        // Advances the paused main looper clock and runs every task that becomes due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action) {
        // Event at point (10,10), with down time and event time both set to the current uptime and
        // no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void startGameShowsItsPageWithBridgesAndLoadingOverlay() {
        // An id missing from the game data throws instead of opening a screen.
        try {
            CmGameSdk.startH5Game("nope");
            fail("no IllegalStateException");
        } catch (IllegalStateException expected) {
            // as documented
        }
        H5GameActivity activity = startGame("g1");
        WebView web = webView(activity);
        // The loaded address comes from g1's entry in the game data that StandIn serves.
        assertEquals("https://games.example/g1/index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("GameJs"));
        assertNotNull(shadowOf(web).getJavascriptInterface("RewardVideo"));
        // A secure page with bridges loads no plain-http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The loading bar has run out; the overlay waits for the page.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.cmgame_sdk_txProcess)).getText().toString());
        View loading = activity.findViewById(R.id.cmgame_sdk_idLoadding);
        assertEquals(View.VISIBLE, loading.getVisibility());

        finishPage(activity);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        // Page finish reports one click for the game and state 2; the pause and resume below add
        // state 1 and then state 2 again.
        assertEquals("[click g1, state 2]", events.toString());
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        assertEquals("[click g1, state 2, state 1, state 2]", events.toString());
    }

    @Test
    public void leaveGameThroughQuitDialog() throws Exception {
        H5GameActivity activity = startGame("g3");
        finishPage(activity);
        // Seven touches, each followed by one simulated second, give the play-time callback at
        // least five seconds to report when the game is quit below.
        for (int i = 0; i < 7; i++) {
            touch(webView(activity), MotionEvent.ACTION_DOWN);
            idle(1000);
        }
        // Close does not finish the screen; it opens the quit dialog with two recommended games
        // and a feed ad.
        activity.findViewById(R.id.cmgame_sdk_close_button_new).performClick();
        idle(100);
        GameQuitDialog dialog = (GameQuitDialog) ShadowDialog.getLatestDialog();
        RecyclerView games = dialog.findViewById(R.id.cmgame_sdk_rcv_quit_hor_list);
        assertEquals(2, games.getAdapter().getItemCount());
        assertEquals("Game One", ((TextView) games.getChildAt(0).findViewById(R.id.cmgame_sdk_tv_quit_hor_game_name)).getText());
        assertTrue(((ViewGroup) dialog.findViewById(R.id.cmgame_sdk_ad_container)).getChildCount() > 0);

        dialog.findViewById(R.id.cmgame_sdk_tv_cancel_btn).performClick();
        // Cancel only closes the dialog; the game keeps running.
        assertFalse(dialog.isShowing() || activity.isFinishing());

        // Back opens the quit dialog again; its quit button finishes the screen and reports play
        // time.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ((GameQuitDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cmgame_sdk_tv_quit_btn).performClick();
        assertTrue(activity.isFinishing());
        // The last event has the form "played g3 N", so the split gives the game id at index 1 and
        // the seconds at index 2.
        String[] played = events.get(events.size() - 1).split(" ");
        assertEquals("g3", played[1]);
        assertTrue(Integer.parseInt(played[2]) >= 5);
        // Play time also reaches the server as a gametime_report reward; await polls until it
        // arrives.
        await(() -> StandIn.server().rewards.toString().contains("gametime_report"));

        // A game started from the game screen arrives as a new intent: its recommendations replace
        // the last game's.
        activity = startGame("g3");
        // Starting a game while the game screen is open delivers the intent to that screen through
        // newIntent, and no new activity is built.
        CmGameSdk.startH5Game("g4");
        controller.newIntent(startedIntent("g4"));
        activity.findViewById(R.id.cmgame_sdk_close_button_new).performClick();
        idle(100);
        games = ShadowDialog.getLatestDialog().findViewById(R.id.cmgame_sdk_rcv_quit_hor_list);
        assertEquals(2, games.getAdapter().getItemCount());
        // Tapping the second recommendation finishes this screen, and startedIntent checks that g2
        // was started next.
        games.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        startedIntent("g2");
    }

    @Test
    public void moreMenuReloadsOrOpensFeedback() {
        H5GameActivity activity = startGame("g1");
        WebView web = webView(activity);
        finishPage(activity);
        // The more menu's refresh item reloads the page once and brings the loading overlay back.
        popupItem(activity, R.id.cmgame_sdk_item_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cmgame_sdk_idLoadding).getVisibility());

        popupItem(activity, R.id.cmgame_sdk_item_feedback).performClick();
        // Feedback starts FeedBackWebActivity with an ext_url that carries the current game id.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = intent.getStringExtra("ext_url");
        assertTrue(url, url.contains("game_id=g1"));
        FeedBackWebActivity feedback = Robolectric.buildActivity(FeedBackWebActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) feedback.findViewById(R.id.cmgame_sdk_web_view_container)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        ((FeedBackWebActivity.GameJsInterface) shadowOf(page).getJavascriptInterface("GameJs")).closeCurPage();
        assertTrue(feedback.isFinishing());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // With no active network, the main-frame error below shows the refresh notice.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().onReceivedError(web, new Request(), new WebResourceError() {
            public int getErrorCode() {
                // -2 is WebViewClient.ERROR_HOST_LOOKUP.
                return -2;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        });
        View errorArea = activity.findViewById(R.id.cmgame_sdk_refresh_notify_layout);
        assertEquals(View.VISIBLE, errorArea.getVisibility());
        // Refresh hides the notice and shows the loading overlay again while the page reloads.
        activity.findViewById(R.id.cmgame_sdk_refresh_notify_button).performClick();
        assertEquals(View.GONE, errorArea.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cmgame_sdk_idLoadding).getVisibility());
    }

    private static View popupItem(Activity activity, int id) {
        // The refresh button opens the more menu as a popup in its own window, so the item is
        // looked up in the newest root view the window manager holds.
        activity.findViewById(R.id.cmgame_sdk_refresh_button).performClick();
        idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE))).getViews();
        return windows.get(windows.size() - 1).findViewById(id);
    }

    @Test
    public void permissionScreenAsksThenGameStarts() {
        // With both permissions denied, starting a game opens the permission screen first.
        shadowOf(app).denyPermissions(PERMISSIONS);
        CmGameSdk.startH5Game("g2");
        Intent ask = shadowOf(app).getNextStartedActivity();
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        // Both permissions are asked for in a single request.
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        // Drops any other recorded starts, so the next start read is the one the permission result
        // triggers.
        shadowOf(app).clearNextStartedActivities();

        // Request code 100 with the first permission granted (0) and the second denied (-1): the
        // screen finishes and the game starts anyway.
        screen.onRequestPermissionsResult(100, PERMISSIONS, new int[] {0, -1});
        assertTrue(screen.isFinishing());
        startedIntent("g2");
    }

    @Test
    public void hostViewFloatsOverTheGame() {
        View hostView = new View(app);
        List<String> seen = new ArrayList<>();
        // Wraps the host's view with a click listener; the screen callback records visibility,
        // touch and drag events.
        CmGameTopView topView = new CmGameTopView(hostView, v -> seen.add("click"));
        topView.setScreenCallback(new CmGameTopView.ScreenEventCallback() {
            public void onViewVisible() {
                seen.add("visible");
            }

            public void onDrag(MotionEvent event) {
                seen.add("drag");
            }

            public void onScreenTouch(MotionEvent event) {
                seen.add("touch");
            }
        });
        CmGameSdk.setMoveView(topView);
        H5GameActivity activity = startGame("g4");
        // The game screen places the host view inside a frame with id cmgame_sdk_test_view and
        // keeps that frame invisible until the page finishes.
        View frame = (View) hostView.getParent();
        assertEquals(R.id.cmgame_sdk_test_view, frame.getId());
        assertEquals(View.INVISIBLE, frame.getVisibility());

        finishPage(activity);
        assertEquals(View.VISIBLE, frame.getVisibility());
        touch(webView(activity), MotionEvent.ACTION_DOWN);
        touch(frame, MotionEvent.ACTION_DOWN);
        frame.performClick();
        // Visible comes from page finish, touch from the WebView touch, drag from the touch on the
        // frame, and click from performClick.
        assertEquals("[visible, touch, drag, click]", seen.toString());
    }


    /** A main-frame request of the game page. */
    private static final class Request implements WebResourceRequest {
        /**
         * A main-frame GET for g1's page, the same URL the screen loaded, so the error is reported
         * for the page itself.
         */
        public Uri getUrl() {
            return Uri.parse("https://games.example/g1/index.html");
        }

        public boolean isForMainFrame() {
            return true;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "GET";
        }

        public Map<String, String> getRequestHeaders() {
            return null;
        }
    }
}
