/*
 * init must run once before getLong or putLong, since prefs stays null until then; every value
 * goes to the infoc_sdk_prefs file.
 */
package com.do_.do_.do_.do_.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reporter's own preferences. getLong gives 0 for a missing key: -1 would stop every cache
 * upload in ReportManager.checkCacheReport.
 */
public final class PrefUtils {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("infoc_sdk_prefs", Context.MODE_PRIVATE);
    }

    public static long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().putLong(key, value).apply();
    }
}
