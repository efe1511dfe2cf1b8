/*
 * Hands an already built query string straight to Tracker for the gamemoneysdk_gameload table,
 * with the flag false.
 */
package com.cmcm.cmgame.report;

import com.do_.do_.do_.tracker.Tracker;

/**
 * The H5 page's game-load row, as a query string.
 */
public class GameLoadReport {

    public static void reportLoad(String query) {
        Tracker.report("gamemoneysdk_gameload", query, false);
    }
}
