/*
 * Builds OkHttpClient instances once, caches them by an int task type and hands them out through a
 * lazily created singleton. getClient returns type 0 and builds it on first use with a disk cache
 * in the app's cache directory, so GameSdkGlobals.setAppContext must have run before that first
 * call. Other types start from the default client's builder and are then adjusted.
 */
package com.cmcm.cmgame.utils;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 管理 OkHttpClient.
 *
 */
public class OkHttpClientManager {

    public interface ClientConfigurer {
        /**
         * 修改 ClientBuilder 的配置信息。
         */
        void configure(OkHttpClient.Builder clientBuilder);
    }

    // 按类型缓存已创建的 OkHttpClient
    private SparseArray<OkHttpClient> clientCache = new SparseArray<>(4);

    private OkHttpClientManager() {
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, and the single instance
     * is created then.
     */
    private static class SingletonHolder {
        private static final OkHttpClientManager INSTANCE = new OkHttpClientManager();
    }

    public static OkHttpClientManager getInstance() {
        return OkHttpClientManager.SingletonHolder.INSTANCE;
    }

    /**
     * 获取默认的 OkHttpClient，尚未创建时先创建。
     *
     * @return OkHttpClient 对象
     */
    @NonNull
    public synchronized OkHttpClient getClient() {
        if (clientCache.get(0) == null) {
            createClient(0, null);
        }
        return clientCache.get(0);
    }

    // 0 为默认 client，3 为长超时 client，其余类型沿用默认 client 的配置
    private void createClient(int taskType, ClientConfigurer clientConfigurer) {
        OkHttpClient.Builder clientBuilder;

        if (taskType == 0) {
            clientBuilder = new OkHttpClient.Builder()
                    .cache(new Cache(GameSdkGlobals.getAppContext().getCacheDir(), 3145728L))
                    .connectTimeout(10L, TimeUnit.SECONDS);
        } else if (taskType == 3) {
            // newBuilder starts from the default client's settings, cache included. It then raises
            // the connect timeout to 100 seconds and the read and write timeouts to 5 minutes.
            clientBuilder = getClient()
                    .newBuilder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(5L, TimeUnit.MINUTES)
                    .readTimeout(5L, TimeUnit.MINUTES);
        } else {
            clientBuilder = getClient().newBuilder();
        }

        OkHttpClient client = buildClient(clientBuilder, clientConfigurer);
        // A later call for the same type replaces the cached client.
        clientCache.put(taskType, client);
    }

    private OkHttpClient buildClient(OkHttpClient.Builder clientBuilder, ClientConfigurer clientConfigurer) {
        // The configurer runs after the type's own settings, so its choices take precedence.
        if (clientConfigurer != null) {
            clientConfigurer.configure(clientBuilder);
        }
        return clientBuilder.build();
    }
}
