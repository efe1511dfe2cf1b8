package com.cmcm.cmgame.utils;

import android.app.Application;
import android.content.Context;

import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.IGameAdCallback;
import com.cmcm.cmgame.IGameExitInfoCallback;
import com.cmcm.cmgame.IGameListReadyCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.IGameStateCallback;
import com.cmcm.cmgame.IImageLoader;
import com.cmcm.cmgame.login.LoginManager;

/**
 * GameSdk 全局变量
 */
public class GameSdkGlobals {
    // 全局 Context
    private static Context appContext = null;
    private static Application application = null;

    // 是否开启 Debug 模式
    private static boolean debugMode;

    private static String userToken;
    private static String sessionId;

    private static IImageLoader imageLoader = new UninitializedImageLoader();

    private static IAppCallback appCallback;
    private static IGamePlayTimeCallback playTimeCallback;
    private static IGameAdCallback adCallback;
    private static IGameAccountCallback accountCallback;
    private static IGameListReadyCallback gameListReadyCallback;

    private static boolean adEnabled;
    private static boolean preloadEnabled = false;
    private static boolean cacheEnabled = false;
    private static IGameExitInfoCallback exitInfoCallback;
    private static IGameStateCallback gameStateCallback;
    private static boolean autoPlayEnabled = true;
    private static String gameListTag = "";

    private static boolean wifiOnlyDownload = false;

    private static boolean landscapeMode = false;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        GameSdkGlobals.application = application;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        GameSdkGlobals.debugMode = debugMode;
    }

    /** A fixed host's url; the setting cmgame.host, when set, replaces its scheme and host. */
    public static String host(String url) {
        String host = System.getProperty("cmgame.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public static String getSdkVersion() {
        return "20200103205131";
    }

    public static long getUid() {
        return LoginManager.getInstance().getUid();
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setUserToken(String userToken) {
        GameSdkGlobals.userToken = userToken;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        GameSdkGlobals.sessionId = sessionId;
    }

    public static IImageLoader getImageLoader() {
        return imageLoader;
    }

    public static void setImageLoader(IImageLoader imageLoader) {
        GameSdkGlobals.imageLoader = imageLoader;
    }

    public static IAppCallback getAppCallback() {
        return appCallback;
    }

    public static void setAppCallback(IAppCallback appCallback) {
        GameSdkGlobals.appCallback = appCallback;
    }

    public static IGamePlayTimeCallback getPlayTimeCallback() {
        return playTimeCallback;
    }

    public static void setPlayTimeCallback(IGamePlayTimeCallback playTimeCallback) {
        GameSdkGlobals.playTimeCallback = playTimeCallback;
    }

    public static IGameExitInfoCallback getExitInfoCallback() {
        return exitInfoCallback;
    }

    public static void setExitInfoCallback(IGameExitInfoCallback exitInfoCallback) {
        GameSdkGlobals.exitInfoCallback = exitInfoCallback;
    }

    public static IGameAdCallback getAdCallback() {
        return adCallback;
    }

    public static void setAdCallback(IGameAdCallback adCallback) {
        GameSdkGlobals.adCallback = adCallback;
    }

    public static IGameAccountCallback getAccountCallback() {
        return accountCallback;
    }

    public static void setAccountCallback(IGameAccountCallback accountCallback) {
        GameSdkGlobals.accountCallback = accountCallback;
    }

    public static IGameListReadyCallback getGameListReadyCallback() {
        return gameListReadyCallback;
    }

    public static void setGameListReadyCallback(IGameListReadyCallback gameListReadyCallback) {
        GameSdkGlobals.gameListReadyCallback = gameListReadyCallback;
    }

    public static void setAdEnabled(boolean adEnabled) {
        GameSdkGlobals.adEnabled = adEnabled;
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    public static void setPreloadEnabled(boolean preloadEnabled) {
        GameSdkGlobals.preloadEnabled = preloadEnabled;
    }

    public static boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public static void setCacheEnabled(boolean cacheEnabled) {
        GameSdkGlobals.cacheEnabled = cacheEnabled;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static IGameStateCallback getGameStateCallback() {
        return gameStateCallback;
    }

    public static void setGameStateCallback(IGameStateCallback gameStateCallback) {
        GameSdkGlobals.gameStateCallback = gameStateCallback;
    }

    public static void setAutoPlayEnabled(boolean autoPlayEnabled) {
        GameSdkGlobals.autoPlayEnabled = autoPlayEnabled;
    }

    public static boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public static void setGameListTag(String tag) {
        gameListTag = tag;
    }

    public static String getGameListTag() {
        return gameListTag;
    }

    public static boolean isWifiOnlyDownload() {
        return wifiOnlyDownload;
    }

    public static void setWifiOnlyDownload(boolean wifiOnlyDownload) {
        GameSdkGlobals.wifiOnlyDownload = wifiOnlyDownload;
    }

    public static boolean isLandscapeMode() {
        return landscapeMode;
    }

    public static void setLandscapeMode(boolean landscapeMode) {
        GameSdkGlobals.landscapeMode = landscapeMode;
    }
}
