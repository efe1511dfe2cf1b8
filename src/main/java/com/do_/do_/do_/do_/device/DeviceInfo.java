package com.do_.do_.do_.do_.device;

import android.content.ContentValues;
import android.content.Context;

import com.do_.do_.do_.tracker.Tracker;
import com.do_.do_.do_.do_.report.ReportManager;

import java.util.TimeZone;

/**
 * Gathers device and app fields into one ContentValues row. The row is built once and then reused
 * until clearValues() is called.
 */
public class DeviceInfo {
    private String channel;
    private String uid;
    private Context context;
    private ContentValues values;
    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getCmid() {
        return "";
    }

    public String getXaid() {
        return com.analytics.tracking.sdk.core.utils.DeviceUtils.getAndroidId(context);
    }

    /**
     * 获取设备 MCC (Mobile Country Code), 国家代号
     */
    public short getMcc() {
        return 0;
    }

    /**
     * 获取设备 MNC (Mobile Network Code), 网络服务商代号
     */
    public short getMnc() {
        return com.analytics.tracking.sdk.core.utils.DeviceUtils.getMobileNetworkCode(context);
    }

    public String getVersionSdk() {
        return Tracker.onResumeKey();
    }

    public int getVersionApp() {
        return com.analytics.tracking.sdk.core.utils.DeviceUtils.getVersionCode(context);
    }

    public String getChannel() {
        return channel;
    }

    public String getLanguage() {
        return com.analytics.tracking.sdk.core.utils.DeviceUtils.getLanguage(context);
    }

    public String getBrand() {
        return com.analytics.tracking.sdk.core.utils.DeviceUtils.getBrand();
    }

    public String getModel() {
        return com.analytics.tracking.sdk.core.utils.DeviceUtils.getModel();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getPackage() {
        return context.getPackageName();
    }

    public String getOsver() {
        return com.analytics.tracking.sdk.core.utils.DeviceUtils.getOsVersion();
    }

    public byte getOs() {
        return 1;
    }

    /**
     * Narrowed to short. Android API levels are small numbers that fit well within its range.
     */
    public short getApiLevel() {
        return (short)com.analytics.tracking.sdk.core.utils.DeviceUtils.getSdkVersion();
    }

    public String getUid() {
        return uid;
    }

    /**
     * Seconds since the epoch, cast to int. For example, 1,700,000,000,123 ms gives 1,700,000,000.
     */
    public int getTimestamp() {
        return (int)(System.currentTimeMillis() / 1000);
    }

    public String getChannelInfo() {
        return ReportManager.getInstance().sessionId;
    }

    /**
     * Drops the cached row, so the next toContentValues() call reads every field again.
     */
    public void clearValues() {
        this.values = null;
    }

    /**
     * Builds the row on first use and returns that same instance on later calls. Values read then,
     * such as timezone, channel and uid, stay as they were until clearValues().
     */
    public ContentValues toContentValues() {
        if (this.values == null) {
            this.values = new ContentValues();
            ContentValues cv = this.values;
            cv.put("_cmid", this.getCmid());
            cv.put("_xaid", this.getXaid());
            cv.put("_mcc", this.getMcc());
            cv.put("_mnc", this.getMnc());
            cv.put("_version_sdk", this.getVersionSdk());
            cv.put("_version_app", this.getVersionApp());
            cv.put("_channel", this.getChannel());
            cv.put("_language", this.getLanguage());
            cv.put("_brand", this.getBrand());
            cv.put("_model", this.getModel());
            cv.put("_timezone", this.getTimezone());
            cv.put("_package", this.getPackage());
            cv.put("_osver", this.getOsver());
            cv.put("_os", this.getOs());
            cv.put("_api_level", this.getApiLevel());
            cv.put("_uid", this.getUid());
        }
        return this.values;
    }
}
