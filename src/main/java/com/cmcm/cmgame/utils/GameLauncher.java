/*
 * Starts an H5 game screen from the application context after telling the login manager that a new
 * session begins. It also offers a one-second repeat-tap check backed by a static timestamp.
 */
package com.cmcm.cmgame.utils;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.login.LoginManager;
import com.cmcm.cmgame.report.ReportBatcher;

public class GameLauncher {

    private static long lastClickTime = 0;

    public static void launchH5Game(GameInfo gameInfo, ReportBatcher.ReportItem reportItem) {
        LoginManager.getInstance().notifyNewSession();
        H5GameActivity.show(GameSdkGlobals.getAppContext(), gameInfo, reportItem);
    }

    /**
     * Every call updates the timestamp, so taps at t, t+800 and t+1700 ms return false, true,
     * true.
     */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDoubleClick = now - lastClickTime <= 1000;
        lastClickTime = now;
        return isDoubleClick;
    }
}
