/*
 * Holds the one process-wide KeyValueStore. It starts as a DefaultKeyValueStore, which keeps
 * nothing, until setStore installs another; setStore(null) leaves null in place.
 */
package com.cmcm.cmgame.utils;

/**
 * 保存 KeyValueStore 对象的类。
 */
public class KeyValueStoreHolder {

    private static KeyValueStore store = new DefaultKeyValueStore();

    public static void setStore(KeyValueStore keyValueStore) {
        store = keyValueStore;
    }

    public static KeyValueStore getStore() {
        return store;
    }
}
