/*
 * Two ways into the same table: reportGameTime builds a row from its arguments plus the current
 * network, while report passes the page's query string through unchanged.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;

import com.do_.do_.do_.do_.report.ReportManager;
import com.do_.do_.do_.do_.utils.NetworkUtils;
import com.do_.do_.do_.tracker.Tracker;

/**
 * How long a game step took to load (ms); x5 is 1 for the system WebView, 2 for X5.
 */
public class GameTimeReport {
    private static final String TABLE = "gamemoneysdk_gametime";

    public void reportGameTime(String gameName, String step, int costMillis, short x5, String gameVersion) {
        ContentValues values = new ContentValues();
        values.put("gamename", gameName);
        values.put("step", step);
        values.put("time", costMillis);
        values.put("x5", x5);
        values.put("game_ver", gameVersion);
        // The network is read at send time; with no context in ReportManager, NetworkUtils gives
        // "none" instead of failing.
        values.put("network", NetworkUtils.getNetworkType(ReportManager.getInstance().context));
        Tracker.report(TABLE, values, false);
    }

    /**
     * The H5 page's timing row, as a query string.
     */
    public void report(String query) {
        Tracker.report(TABLE, query, false);
    }
}
