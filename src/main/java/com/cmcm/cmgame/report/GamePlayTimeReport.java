/*
 * Setters write into one ContentValues kept by the instance and return it for chaining, and report
 * then hands that map to Tracker. A key set twice keeps its last value, and a key never set is
 * left out of the row rather than sent empty.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;

import com.do_.do_.do_.tracker.Tracker;

/**
 * Seconds played in one game.
 */
public class GamePlayTimeReport {
    private final ContentValues values = new ContentValues();

    public GamePlayTimeReport setSdkVersion(String sdkVersion) {
        values.put("sdk_ver", sdkVersion);
        return this;
    }

    public GamePlayTimeReport setGameVersion(String gameVersion) {
        values.put("game_ver", gameVersion);
        return this;
    }

    public GamePlayTimeReport setGameName(String gameName) {
        values.put("gamename", gameName);
        return this;
    }

    public GamePlayTimeReport setGameTime(int seconds) {
        values.put("playtime", seconds);
        return this;
    }

    public void report() {
        Tracker.report("gamemoneysdk_game_playtime", values, false);
    }
}
