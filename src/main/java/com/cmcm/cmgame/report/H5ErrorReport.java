/*
 * A builder: each setter changes one field and returns the instance, and report copies the fields
 * into a fresh row when called, so setters must run before it. Fields never set go out as "" or 0.
 */
package com.cmcm.cmgame.report;

import android.content.ContentValues;

import com.do_.do_.do_.do_.report.ReportManager;
import com.do_.do_.do_.do_.utils.NetworkUtils;
import com.do_.do_.do_.tracker.Tracker;

/**
 * An error row: what failed (an ad slot label or a page url), its code, message and the network.
 * Marked immediate it is sent at once instead of with the next batch.
 */
public class H5ErrorReport {
    private static final String TABLE = "gamemoneysdk_business_h5game_errmsg";

    private boolean immediate;
    private String network = "";
    private String url = "";
    private int errorCode;
    private String errorMessage = "";

    public H5ErrorReport markImmediate() {
        immediate = true;
        return this;
    }

    /**
     * The network type is read now, not when report runs, and stays "" if this is never called.
     */
    public H5ErrorReport setNetwork() {
        network = NetworkUtils.getNetworkType(ReportManager.getInstance().context);
        return this;
    }

    public H5ErrorReport setUrl(String url) {
        this.url = url;
        return this;
    }

    public H5ErrorReport setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public H5ErrorReport setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public void report() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("err_code", errorCode);
        values.put("err_msg", errorMessage);
        values.put("network", network);
        // Seconds since the epoch, taken when the row is built.
        values.put("uptime2", System.currentTimeMillis() / 1000L);
        Tracker.report(TABLE, values, immediate);
    }

    /**
     * The H5 page's own error row, as a query string.
     */
    public void report(String query) {
        // Only the immediate flag carries over; the url, code, message and network set on this
        // instance are not used.
        Tracker.report(TABLE, query, immediate);
    }
}
