/*
 * Parsing for rows that arrive as query text, plus fresh session ids.
 */
package com.do_.do_.do_.do_.utils;

import android.content.ContentValues;
import android.net.Uri;

import java.util.UUID;

public final class QueryUtils {

    /**
     * "k=v&k2=v2" to string values, URL-decoded.
     */
    public static ContentValues parseQuery(String query) {
        ContentValues values = new ContentValues();
        // The leading ? makes Uri read the whole string as a query. Each key is kept once with its
        // first value: "a=1&a=2&b=x%20y" gives a=1 and b="x y".
        Uri uri = Uri.parse("?" + query);
        for (String key : uri.getQueryParameterNames()) {
            values.put(key, uri.getQueryParameter(key));
        }
        return values;
    }

    public static String createSessionId() {
        // A random UUID, 36 characters, new on every call.
        return UUID.randomUUID().toString();
    }
}
