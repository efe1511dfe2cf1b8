/*
 * Sends one gamemoneysdk_ad_action-style event named gamemoneysdk_game_exit to Tracker, holding
 * the action, the layout and the game name.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;

import com.do_.do_.do_.tracker.Tracker;

/**
 * A quit-dialog action (1 shown, 2 game picked, 3 quit, 4 cancel) with the dialog layout.
 */
public class GameExitReport {

    public void reportExit(byte action, byte layoutType, String gameName) {
        ContentValues values = new ContentValues();
        // The bytes are stored as Byte values under the action and layout keys.
        values.put("action", action);
        values.put("layout", layoutType);
        values.put("gamename", gameName);
        Tracker.report("gamemoneysdk_game_exit", values, false);
    }
}
