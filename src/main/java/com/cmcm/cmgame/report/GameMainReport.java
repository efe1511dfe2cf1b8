/*
 * Every public method funnels into report, which fills the same nine columns every time so all
 * rows share one shape; a caller that lacks a value passes "" or 0 for it. joinList turns a tag
 * list into the single tags string these rows and ReportBatcher's carry.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;
import android.text.TextUtils;

import com.do_.do_.do_.tracker.Tracker;

import java.util.ArrayList;

/**
 * Game-centre page actions (1 exposure, 2 click, 3 game start): which game, its tags, its row (x)
 * and column (y) in the list, and the section or tab it was in.
 */
public class GameMainReport {

    /**
     * The short row and column are widened to int, and this is the only entry point that can set
     * source; the others always send 0.
     */
    public void reportGame(String gameName, String tags, int action, short x, short y, int source) {
        report(action, gameName, tags, x, y, source, "", 0, 0);
    }

    public void reportTabClick(int action, String gameName, int row, int column, String tags) {
        report(action, gameName, tags, row, column, 0, "", 0, 0);
    }

    public void reportTheme(int action, String gameName, int row, int column, String tags,
                            String section, int tabIndex, int theme) {
        report(action, gameName, tags, row, column, 0, section, tabIndex, theme);
    }

    /**
     * The tab name lands in the section column; game, tags, position, source, tab and theme all go
     * out blank or zero.
     */
    public void reportAction(int action, String tabName) {
        report(action, "", "", 0, 0, 0, tabName, 0, 0);
    }

    /**
     * The tags as one comma-separated string; no list gives "".
     */
    public static String joinList(ArrayList<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    private void report(int action, String gameName, String tags, int x, int y, int source,
                        String section, int tab, int theme) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("gamename", gameName);
        values.put("tags", tags);
        values.put("x", x);
        values.put("y", y);
        values.put("source", source);
        values.put("section", section);
        values.put("tab", tab);
        values.put("theme", theme);
        Tracker.report("gamemoneysdk_game_main", values, false);
    }
}
