/*
 * Writes a debug log line, skipping it when the message is null or empty.
 */
package com.cmcm.cmgame.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    public static void logDebug(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }
}
