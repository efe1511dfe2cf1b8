/*
 * Converts objects to and from JSON with Gson and turns any failure into a fallback: an empty
 * string from toJson and null from fromJson. Calls are serialized on the class lock, and each call
 * builds a new Gson.
 */
package com.cmcm.cmgame.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GsonUtils {
    public static synchronized String toJson(Object object) {
        try {
            return object != null ? new Gson().toJson(object) : "";
        } catch(Exception ex) {
            return "";
        }
    }

    /**
     * The TypeToken carries the full generic type, such as a parameterized list, which a Class
     * alone would lose.
     */
    public static synchronized <T> T fromJson(TypeToken<T> typeToken, String json) {
        return fromJson(typeToken.getType(), json);
    }

    private static synchronized <T> T fromJson(Type type, String json) {
        try {
            // Null or blank text returns null without calling Gson.
            if (json == null || "".equals(json.trim()))
                return null;
            return new Gson().fromJson(json, type);
        } catch(Exception ex) {
            return null;
        }
    }

}
