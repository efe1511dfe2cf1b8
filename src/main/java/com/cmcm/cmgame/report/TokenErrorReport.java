/*
 * Writes one row per failure with step, error type and message as given; the numbers are not
 * checked against the listed codes, and the Tracker flag is always false.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;

import com.do_.do_.do_.tracker.Tracker;

/**
 * A failed login or token step (1 guest login, 2 token refresh, 3 game token, 4 auth login,
 * 5 empty game list) and how it failed (1 request failed, 2 empty data, 3 exception).
 */
public class TokenErrorReport {

    public void reportTokenError(int step, int errorType, String message) {
        ContentValues values = new ContentValues();
        values.put("step", step);
        values.put("errtype", errorType);
        values.put("msg", message);
        Tracker.report("gamemoneysdk_token_error", values, false);
    }
}
