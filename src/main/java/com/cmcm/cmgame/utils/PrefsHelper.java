/*
 * Static facade over a KeyValueStore. Each getter and setter fetches the store from
 * KeyValueStoreHolder at call time and passes the key, default or value through unchanged. Callers
 * such as PlayLimitUtils therefore read and write settings without holding a store reference.
 */
package com.cmcm.cmgame.utils;

/**
 * SharedPreference util
 */
public final class PrefsHelper {

    public static boolean getBoolean(String name,boolean def) {
        KeyValueStore store = KeyValueStoreHolder.getStore();
        return store.getBoolean(name,def);
    }

    public static void putBoolean(String name,boolean value) {
        KeyValueStoreHolder.getStore().putBoolean(name,value);
    }

    public static String getString(String name,String def) {
        KeyValueStore store = KeyValueStoreHolder.getStore();
        return store.getString(name,def);
    }

    public static void putString(String name,String value) {
        KeyValueStoreHolder.getStore().putString(name,value);
    }

    public static int getInt(String name,int def) {
        KeyValueStore store = KeyValueStoreHolder.getStore();
        return store.getInt(name,def);
    }

    public static void putInt(String name,int value) {
        KeyValueStoreHolder.getStore().putInt(name,value);
    }

    public static void putLong(String key, long value) {
        KeyValueStoreHolder.getStore().putLong(key,value);
    }

    public static long getLong(String key, long def) {
        return KeyValueStoreHolder.getStore().getLong(key,def);
    }
}
