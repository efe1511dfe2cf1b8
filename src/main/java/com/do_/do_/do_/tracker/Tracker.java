/*
 * Static entry point that configures the reporting library and accepts report records. init does
 * the setup: it fills EventReporter's public table name, public values and app id, and gives
 * ReportManager the application context. It also initializes PrefUtils, may register connectivity
 * and locale broadcast receivers on a main-looper Handler, and hooks the shared SessionTracker
 * into activity lifecycle callbacks. report wraps a table name and ContentValues in a
 * ContentRecord and queues it on ReportManager, unless the manager's state is CLOSED. The
 * remaining members are static getters and setters over configuration kept in static fields.
 */
package com.do_.do_.do_.tracker;

import android.app.Application;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.os.Handler;

import com.do_.do_.do_.do_.device.ContentRecord;
import com.do_.do_.do_.do_.device.DeviceInfo;
import com.do_.do_.do_.do_.device.ReportMode;
import com.do_.do_.do_.do_.device.ReportState;
import com.do_.do_.do_.do_.report.EventReporter;
import com.do_.do_.do_.do_.report.ReportManager;
import com.do_.do_.do_.do_.report.SessionTracker;
import com.do_.do_.do_.do_.utils.PrefUtils;
import com.do_.do_.do_.do_.utils.QueryUtils;
import com.do_.do_.do_.do_.utils.InfocLog;

import java.io.InputStream;

public class Tracker {
    private static String sdkName;
    private static String version = "3.0.4";
    private static ReportMode mode = ReportMode.All;
    private static int maxRetry = 7;
    private static int maxCacheDays = 30;
    /**
     * Starts true. init clears it when passed a null DeviceInfo; a non-null DeviceInfo leaves the
     * flag as it was.
     */
    private static boolean useDeviceInfo = true;
    private static boolean ready = false;
    private static boolean lifecycleEnabled;
    private static boolean uptimeEnabled;
    private static boolean debugMode;
    private static String serverUrl;
    private static DeviceInfo deviceInfo;
    /**
     * A single instance for the whole process, so the unregister and register calls in init always
     * refer to the same object.
     */
    private static final SessionTracker sessionTracker = new SessionTracker();
    private static String onResumeKey = "sdk_onResume";
    private static String onPauseKey = "sdk_onPause";


    public static String getVersion() {
        return version;
    }

    public static void setLogEnabled(final boolean enabled) {
        // Writes InfocLog's static flag directly, so the change applies to every later log call
        // across the library.
        InfocLog.debugEnabled = enabled;
    }

    /**
     * With this and logging both on, InfocLog.logError throws instead of logging.
     */
    public static void setDebugMode(boolean debugMode) {
        Tracker.debugMode = debugMode;
    }

    public static boolean isDebugEnabled() {
        return debugMode;
    }

    /**
     * Base URL of the report server, e.g. "https://host"; ReportUploader reads it once, when it is
     * first created.
     */
    public static void setServerUrl(String serverUrl) {
        Tracker.serverUrl = serverUrl;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * <b>初始化</b>
     * @param app Application
     * @param publicName 公共参数表名
     * @param publicValues 公共参数ContentValues
     * @param appId 应用ID
     */
    public static void init(final Application app, final String publicName, final ContentValues publicValues, final int appId, final DeviceInfo deviceInfo) {
        // A null argument only turns the flag off; a DeviceInfo stored by an earlier init stays in
        // the field.
        if (deviceInfo == null) {
            useDeviceInfo = false;
        } else {
            Tracker.deviceInfo = deviceInfo;
        }
        EventReporter reporter = EventReporter.getInstance();
        reporter.publicName = publicName;
        reporter.publicValues = publicValues;
        reporter.appId = appId;
        // Set after the public fields, so the reporter is marked initialized only once its public
        // name, values and app id are all assigned.
        reporter.initialized = true;
        ReportManager manager = ReportManager.getInstance();
        manager.context = app.getBaseContext();
        PrefUtils.init(app.getBaseContext());
        // 注册网络变化与语言变化的广播，用于自动上报
        if (manager.context != null && manager.handler == null && manager.autoPostEnabled) {
            manager.handler = new Handler(manager.context.getMainLooper());
            try {
                InfocLog.logDebug("initAutoPoster");
                IntentFilter connectivityFilter = new IntentFilter();
                connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // The same receiver is registered twice, once for each action's filter.
                manager.context.registerReceiver(manager.networkReceiver, connectivityFilter);
                IntentFilter localeFilter = new IntentFilter();
                localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
                manager.context.registerReceiver(manager.networkReceiver, localeFilter);
            } catch (Exception e) {
                InfocLog.logException(e);
            }
        }
        // Unregistered first, so a repeated init leaves the one SessionTracker registered once.
        app.unregisterActivityLifecycleCallbacks(sessionTracker);
        app.registerActivityLifecycleCallbacks(sessionTracker);
    }

    /**
     * <b>上报数据</b>
     * @param tableName 表名
     * @param cv 参数
     * @param immediate 为true时记录类型为4，否则为1
     */
    public static void report(final String tableName, final ContentValues cv, final boolean immediate) {
        ReportManager manager = ReportManager.getInstance();
        // Only CLOSED drops the record; every other state queues it.
        if (manager.state == ReportState.CLOSED) {
            InfocLog.logDebug("上报被关闭");
            return;
        }
        InfocLog.logDebug("上报数据：tableName:" + tableName);
        ContentRecord record = new ContentRecord();
        // Example: report("t", cv, true) yields a record of type 4; with false it yields type 1.
        if (immediate) {
            record.type = 4;
        } else {
            record.type = 1;
        }
        record.values = cv;
        record.tableName = tableName;
        manager.enqueue(record);
    }

    @Deprecated
    public static void report(final String tableName, final String query, final boolean immediate) {
        // The query string is parsed into ContentValues and passed on, so the CLOSED check and the
        // type rule above apply unchanged.
        report(tableName, QueryUtils.parseQuery(query), immediate);
    }

    public static String getSdkName() {
        return sdkName;
    }

    /**
     * <b>设置名称</b>
     * @param sdkName 名称
     */
    public static void setSdkName(String sdkName) {
        Tracker.sdkName = sdkName;
    }


    public static ReportMode getMode() {
        return mode;
    }

    public static boolean isEnabled() {
        // True only for ReportMode.All; any other mode gives false.
        return mode == ReportMode.All;
    }

    public static int getMaxRetry() {
        return maxRetry;
    }

    public static int getMaxCacheDays() {
        return maxCacheDays;
    }

    public static ReportState getState() {
        // Reads the manager's current state on each call instead of keeping a copy here.
        return ReportManager.getInstance().state;
    }

    public static void setUseDeviceInfo(boolean useDeviceInfo) {
        Tracker.useDeviceInfo = useDeviceInfo;
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static boolean isUseDeviceInfo() {
        return useDeviceInfo;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setDatFileInputStream(final InputStream datStream) {
        InfocLog.logDebug("setDatFileInputStream被调用");
        // Only the reference is stored on the manager; this method neither reads from nor closes
        // the stream.
        ReportManager.getInstance().datStream = datStream;
    }

    public static boolean isLifecycleEnabled() {
        return lifecycleEnabled;
    }

    /**
     * When set, each packet's public column uptime is the current time in seconds.
     */
    public static boolean isUptimeEnabled() {
        return uptimeEnabled;
    }
}
