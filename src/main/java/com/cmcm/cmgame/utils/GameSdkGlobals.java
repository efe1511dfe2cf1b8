/*
 * Holds process-wide static state shared across the SDK: the app Context and Application, the app
 * id and host, the debug flag, the image loader, the host app's callbacks, and flags for quitting,
 * mute, screen-on, reward and VIP display. Each value is a plain static field with a setter and a
 * getter and no checks, so readers see whatever the last setter call stored, including null. The
 * Context must be set before code that reads it runs; OkHttpClientManager and WebViewCacheUtils
 * both take it from getAppContext.
 */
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
    /**
     * Set separately from appContext; neither setter derives one from the other.
     */
    private static Application application = null;

    // 是否开启 Debug 模式
    private static boolean debugMode;

    private static String appId;
    private static String appHost;

    /**
     * Starts as an UninitializedImageLoader rather than null, so getImageLoader returns an object
     * before setImageLoader is called; passing null to the setter does store null.
     */
    private static IImageLoader imageLoader = new UninitializedImageLoader();

    /**
     * These callbacks stay null until their setters run, so callers must check for null before
     * invoking them.
     */
    private static IAppCallback appCallback;
    private static IGamePlayTimeCallback playTimeCallback;
    private static IGameAdCallback adCallback;
    private static IGameAccountCallback accountCallback;
    private static IGameListReadyCallback gameListReadyCallback;

    private static boolean quitGameConfirmFlag;
    private static boolean mute = false;
    private static boolean screenOn = false;
    private static IGameExitInfoCallback exitInfoCallback;
    private static IGameStateCallback gameStateCallback;
    /**
     * Defaults to true, unlike the other flags here, which start false.
     */
    private static boolean quitGameConfirmRecommend = true;
    private static String quitGameConfirmTip = "";

    private static boolean rewarded = false;

    private static boolean showVip = false;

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
        // The property is read on every call, so setting or clearing it affects only later calls.
        String host = System.getProperty("cmgame.host");
        // The pattern matches the scheme, "://" and everything up to the first slash, so the
        // property's text replaces them and the path and query stay: a property P and a url whose
        // path is "/b/c" give P followed by "/b/c". A url without an http or https prefix comes
        // back unchanged. The property is used as a replaceFirst replacement string, so any "$" or
        // "\" in it is read as a group reference or an escape.
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public static String getSdkVersion() {
        return "20200103205131";
    }

    /**
     * The uid is not stored here; each call asks LoginManager's instance for the current value.
     */
    public static long getUid() {
        return LoginManager.getInstance().getUid();
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        GameSdkGlobals.appId = appId;
    }

    public static String getAppHost() {
        return appHost;
    }

    public static void setAppHost(String appHost) {
        GameSdkGlobals.appHost = appHost;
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

    public static void setQuitGameConfirmFlag(boolean quitGameConfirmFlag) {
        GameSdkGlobals.quitGameConfirmFlag = quitGameConfirmFlag;
    }

    public static boolean isQuitGameConfirmFlag() {
        return quitGameConfirmFlag;
    }

    public static void setMute(boolean mute) {
        GameSdkGlobals.mute = mute;
    }

    public static boolean isMute() {
        return mute;
    }

    public static void setScreenOn(boolean screenOn) {
        GameSdkGlobals.screenOn = screenOn;
    }

    public static boolean isScreenOn() {
        return screenOn;
    }

    public static IGameStateCallback getGameStateCallback() {
        return gameStateCallback;
    }

    public static void setGameStateCallback(IGameStateCallback gameStateCallback) {
        GameSdkGlobals.gameStateCallback = gameStateCallback;
    }

    public static void setQuitGameConfirmRecommend(boolean quitGameConfirmRecommend) {
        GameSdkGlobals.quitGameConfirmRecommend = quitGameConfirmRecommend;
    }

    public static boolean isQuitGameConfirmRecommend() {
        return quitGameConfirmRecommend;
    }

    public static void setQuitGameConfirmTip(String tag) {
        quitGameConfirmTip = tag;
    }

    public static String getQuitGameConfirmTip() {
        return quitGameConfirmTip;
    }

    public static boolean isRewarded() {
        return rewarded;
    }

    public static void setRewarded(boolean rewarded) {
        GameSdkGlobals.rewarded = rewarded;
    }

    public static boolean isShowVip() {
        return showVip;
    }

    public static void setShowVip(boolean showVip) {
        GameSdkGlobals.showVip = showVip;
    }
}
