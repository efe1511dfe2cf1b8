/*
 * KeyValueStore backed by the private SharedPreferences file "cmgame_sdk". Reads return the
 * default when a key is absent. Reading a key stored under another type throws ClassCastException.
 * Writes use apply(), so later reads see the new value at once, while the disk write happens in
 * the background and its failures are not reported.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsImpl implements KeyValueStore {

    private SharedPreferences preferences;

    public SharedPrefsImpl(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences( "cmgame_sdk",Context.MODE_PRIVATE);
    }

    @Override
    public long getLong(String key,long def) {
        return preferences.getLong(key,def);
    }

    @Override
    public boolean getBoolean(String key,boolean def) {
        return preferences.getBoolean(key,def);
    }

    @Override
    public int getInt(String key, int def) {
        return preferences.getInt(key,def);
    }

    @Override
    public String getString(String key, String def) {
        return preferences.getString(key,def);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key,value).apply();
    }

    @Override
    public void putLong(String key,long value) {
        preferences.edit().putLong(key,value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key,value).apply();
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key,value).apply();
    }
}
