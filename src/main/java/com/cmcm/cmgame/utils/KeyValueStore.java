/*
 * Typed get and put operations for long, boolean, int and String values by key. Each getter takes
 * a default value as its second argument.
 */
package com.cmcm.cmgame.utils;

public interface KeyValueStore {

    long getLong(String key, long defaultValue);

    boolean getBoolean (String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putLong(String key, long value);

    void putInt(String key, int value);

    void putString(String key, String value);
}
