/*
 * Forwards the page's query string to Tracker unchanged, with the flag false.
 */
package com.cmcm.cmgame.report;

import com.do_.do_.do_.tracker.Tracker;

/**
 * The H5 page's X5 core row, as a query string.
 */
public class TbsInfoReport {

    public void report(String query) {
        Tracker.report("gamemoneysdk_tbs_info_report", query, false);
    }
}
