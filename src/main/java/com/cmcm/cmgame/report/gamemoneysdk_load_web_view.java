/*
 * doReport is the path without details: it calls doReportError with an empty message and code, so
 * both entry points send the same six columns.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;

import com.do_.do_.do_.tracker.Tracker;

/**
 * A game page load result (1 ok, 2 failed, 3 resource error, 4 SSL error, 5 HTTP error). The
 * flag callers pass is whether the X5 WebView is used: x5 is 2 then, else 1.
 */
public class gamemoneysdk_load_web_view {

    public static void doReport(int result, String gameName, String url, boolean x5) {
        doReportError(result, gameName, url, "", "", x5);
    }

    public static void doReportError(int result, String gameName, String url, String message,
                                     String errorCode, boolean x5) {
        ContentValues values = new ContentValues();
        values.put("result", result);
        values.put("gamename", gameName);
        values.put("url", url);
        values.put("msg", message);
        // The error code is a string column here, unlike the int err_code in H5ErrorReport.
        values.put("err_code", errorCode);
        values.put("x5", x5 ? 2 : 1);
        Tracker.report("gamemoneysdk_load_web_view", values, false);
    }
}
