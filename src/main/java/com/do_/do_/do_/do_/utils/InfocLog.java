/*
 * Logging helpers whose behaviour turns on the static debugEnabled flag. With the flag on,
 * messages go to the Android log under one tag. With it off, debug and error messages are dropped,
 * and exception traces are sent as report events through ReportManager. logException turns a stack
 * trace into text and passes it to reportError. lastError and errorCount are shared by every
 * caller of reportError.
 */
package com.do_.do_.do_.do_.utils;

import android.content.ContentValues;
import android.os.Process;
import android.util.Log;

import com.do_.do_.do_.tracker.Tracker;
import com.do_.do_.do_.do_.device.ContentRecord;
import com.do_.do_.do_.do_.device.ReportState;
import com.do_.do_.do_.do_.report.ReportManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class InfocLog {
    /**
     * A message equal to this one, ignoring case, is skipped. Any different message replaces it,
     * so two alternating errors are both reported each time until the cap is reached.
     */
    private static String lastError = "";
    /**
     * The check is errorCount <= 10, so counts 0 through 10 pass and at most 11 error events are
     * enqueued per process.
     */
    private static int errorCount = 0;
    public static boolean debugEnabled = false;

    public static void logDebug(String str) {
        if (debugEnabled) {
            Log.d("infoc_log", str);
        }
    }

    public static void logError(String str) {
        if (debugEnabled) {
            // With both flags on, an error becomes a RuntimeException thrown to the caller, so
            // serializeData fails with an exception instead of returning null.
            if (Tracker.isDebugEnabled()) {
                throw new RuntimeException(str);
            }
            Log.e("infoc_log", str);
        }
    }

    public static void logErrorWithPid(String str) {
        if (debugEnabled) {
            Log.e("infoc_log", str + "   PID:" + Process.myPid() + " TID:" + Process.myTid());
        }
    }

    public static void logException(Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        reportError(stringWriter.toString());
        printWriter.close();
        try {
            stringWriter.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    // Outside debug mode, errors are reported as events, skipping repeats and capped in number.
    public static void reportError(String str) {
        if (debugEnabled) {
            Log.e("infoc_log", str);
        } else if (Tracker.getState() != ReportState.CLOSED && errorCount <= 10 && !str.equalsIgnoreCase(lastError)) {
            lastError = str;
            ContentValues contentValues = new ContentValues();
            contentValues.put("err_code", Integer.valueOf(0));
            contentValues.put("msg", str);
            ContentRecord contentRecord = new ContentRecord();
            contentRecord.type = 6;
            contentRecord.tableName = "85";
            contentRecord.values = contentValues;
            ReportManager.getInstance().enqueue(contentRecord);
            errorCount++;
        }
    }
}
