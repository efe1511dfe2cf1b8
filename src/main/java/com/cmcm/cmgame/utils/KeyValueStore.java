package com.cmcm.cmgame.utils;

/**
 * Typed key-value storage. Each getter takes the value to fall back on.
 */
public interface KeyValueStore {

    long getLong(String key, long defaultValue);

    boolean getBoolean (String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean2(String key, boolean value);

    void putLong2(String key, long value);

    void putInt2(String key, int value);

    void putString2(String key, String value);
}
