/*
 * Forwards the page's query string to Tracker unchanged, with the flag false.
 */
package com.cmcm.cmgame.report;

import com.do_.do_.do_.tracker.Tracker;

/**
 * The H5 page's own game row, as a query string.
 */
public class H5WujinReport {

    public void report(String query) {
        Tracker.report("gamemoneysdk_game_h5_wujin", query, false);
    }
}
