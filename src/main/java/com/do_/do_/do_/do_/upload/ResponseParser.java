/*
 * Reads a server reply whose first three "\r\n"-separated lines are "[common]", "result=<int>" and
 * "time=<long>" into the result and time fields. Null means the text was empty or a line had the
 * wrong form. A reply with fewer than three lines yields an object with both fields at 0.
 */
package com.do_.do_.do_.do_.upload;

import android.text.TextUtils;

import com.do_.do_.do_.do_.utils.InfocLog;

public final class ResponseParser {
    public long time;
    public int result;

    public ResponseParser() {
        this.time = 0;
        this.result = 0;
    }

    public static ResponseParser parse(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] lines = text.split("\r\n");
            ResponseParser res = new ResponseParser();
            String head;
            // Example: a single line "OK" returns the default object, and ReportUploader treats
            // its result of 0 as failure.
            if (lines != null && lines.length >= 3) {
                head = "[common]";
                // The first line only has to contain "[common]", so extra text around it still
                // passes.
                if (!lines[0].contains(head)) {
                    return null;
                } else {
                    head = "result=";
                    if (!lines[1].startsWith(head)) {
                        return null;
                    } else {
                        String resultString = lines[1].substring(head.length()).trim();

                        try {
                            // trim makes "result= 1" give 1. A non-numeric value leaves result at
                            // 0 and parsing goes on to the time line.
                            res.result = Integer.parseInt(resultString);
                        } catch (NumberFormatException e) {
                            InfocLog.logException(e);
                        }

                        String timestampHead = "time=";
                        if (!lines[2].startsWith(timestampHead)) {
                            return null;
                        } else {
                            String timestampString = lines[2].substring(timestampHead.length()).trim();

                            try {
                                res.time = Long.parseLong(timestampString);
                            } catch (NumberFormatException e) {
                                InfocLog.logException(e);
                            }

                            return res;
                        }
                    }
                }
            } else {
                return res;
            }
        } else {
            return null;
        }
    }
}
