/*
 * Holds a JavaScript bridge for the H5 game screen that adds game-specific calls to the shared
 * bridge: login state, user id, game token, screen size, toasts, game data upload and load-state
 * reporting. The outer object ties the bridge to one H5GameActivity and keeps the load timer and
 * the id of the last game whose loading finished, both shared across calls. When the page reports
 * loading_begin and then loading_end, the time between them is reported as a game_load event, and
 * later states for that game are ignored.
 */
package com.cmcm.cmgame.activity;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IGameExitInfoCallback;
import com.cmcm.cmgame.login.GameDataSync;
import com.cmcm.cmgame.login.GameTokenManager;
import com.cmcm.cmgame.login.LoginManager;
import com.cmcm.cmgame.utils.GameSdkGlobals;
import com.cmcm.cmgame.utils.GodsVisionUtils;
import com.cmcm.cmgame.utils.PrefsHelper;

public class GameJs {

    private H5GameActivity activity;
    private LoadCostReporter costReporter;
    /**
     * Id of the last game whose loading_end was reported; setState compares it to skip repeat
     * reports.
     */
    private String lastGameId;

    public GameJs(H5GameActivity activity) {
        this.activity = activity;
        costReporter = new LoadCostReporter();
    }


    public class GameJsInterface extends BaseGameJs {

        @JavascriptInterface
        public long getStartupTimestamp() {
            Log.d("gamesdk_JsInterface", "getStartupTimestamp");
            // Without a game id there is no prefs key, so 0 is returned; otherwise the key is
            // startup_time_game_ plus the id, and the result is also 0 when nothing is stored.
            if (TextUtils.isEmpty(activity.getGameId())) {
                return 0;
            }
            return PrefsHelper.getLong("startup_time_game_" + activity.getGameId(), 0);
        }

        @JavascriptInterface
        public boolean isAnonymous() {
            Log.d("gamesdk_JsInterface", "isAnonymous: " + !LoginManager.getInstance().isLoggedIn());
            return !LoginManager.getInstance().isLoggedIn();
        }

        @JavascriptInterface
        public String getUserUid() {
            // Any failure while reading the uid gives the page an empty string instead of an
            // exception.
            try {
                return Long.toString(LoginManager.getInstance().getUid());
            } catch (Exception e) {
                return "";
            }
        }

        @JavascriptInterface
        public boolean isTestMode() {
            return GodsVisionUtils.isInGodsVision();
        }

        @JavascriptInterface
        public void showToast(String text, boolean isLongDuration) {
            if (isLongDuration) {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public int getDisplayWidth() {
            return activity.getResources().getDisplayMetrics().widthPixels;
        }

        @JavascriptInterface
        public int getDisplayHeight() {
            return activity.getResources().getDisplayMetrics().heightPixels;
        }

        @JavascriptInterface
        public String getGameToken() {
            Log.d("gamesdk_JsInterface", "getGameToken");
            return GameTokenManager.getGameToken();
        }

        @JavascriptInterface
        public float getScreenWidthPixel() {
            // Same pixel width as getDisplayWidth, returned as a float.
            return activity.getResources().getDisplayMetrics().widthPixels;
        }

        @JavascriptInterface
        public float getScreenHeightPixel() {
            return activity.getResources().getDisplayMetrics().heightPixels;
        }

        @JavascriptInterface
        public void setBestScore(int score) {
        }

        @JavascriptInterface
        public void setBestLevel(int level) {
        }

        /**
         * 上传游戏数据
         */
        @JavascriptInterface
        public void setGameData(String gameData) {
            try {
                Log.d("gamesdk_JsInterface", "setGameData : " + gameData);
                // The host app's exit callback, when one is registered, gets the raw data before
                // it is reported for the current game; exceptions are only logged, so they are not
                // thrown back to the page.
                IGameExitInfoCallback exitInfoCallback = GameSdkGlobals.getExitInfoCallback();
                if (null != exitInfoCallback) {
                    exitInfoCallback.gameExitInfoCallback(gameData);
                }
                GameDataSync.reportGameData(activity.getGameId(), gameData);
            } catch (Exception e) {
                Log.d("gamesdk_JsInterface", "setGameData : " + e.getMessage());
            }
        }

        @JavascriptInterface
        public void setState(String state) {
            Log.d("gamesdk_JsInterface", "state:" + state);
            // Ignore further states once the current game has finished loading
            if (TextUtils.equals(lastGameId, activity.getGameId())) {
                return;
            }
            switch (state) {
                case "loading_begin":
                    // Starts the load timer; if the activity reports isHaveSetState, a failure
                    // report for the current URL is also sent.
                    costReporter.setStartTime(System.currentTimeMillis());
                    if (activity.isHaveSetState()) {
                        WebReportHelper.reportFailure(activity.getGameNameShow(), activity.getGameUrl(), activity.isUsingX5());
                    }
                    break;
                case "loading_end":
                    // For example, a begin at 1000 ms and an end at 3500 ms report a cost of 2500
                    // ms; recording the id afterwards blocks later states for this game.
                    costReporter.report(activity.getGameNameShow(), activity.getGameVersion(), "game_load", activity.isUsingX5());
                    lastGameId = activity.getGameId();
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public String getSDKVer() {
            return CmGameSdk.getVersion();
        }

        @JavascriptInterface
        public String getAppID() {
            return GameSdkGlobals.getAppId();
        }
    }


}
