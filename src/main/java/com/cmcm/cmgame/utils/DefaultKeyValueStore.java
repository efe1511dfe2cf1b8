/*
 * A KeyValueStore that keeps nothing: every getter returns the default the caller passes in, and
 * every put is discarded, so a value written is never read back. KeyValueStoreHolder starts with
 * an instance of it until setStore replaces it.
 */
package com.cmcm.cmgame.utils;

/**
 * 默认不做存储，返回的都是 default 值。
 */
public class DefaultKeyValueStore implements KeyValueStore {

    @Override
    public long getLong(String key, long defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public void putBoolean(String key, boolean value) {

    }

    @Override
    public void putLong(String key, long value) {

    }

    @Override
    public void putInt(String key, int value) {

    }

    @Override
    public void putString(String key, String value) {

    }
}
