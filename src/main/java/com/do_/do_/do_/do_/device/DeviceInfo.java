/*
 * Gathers identifiers and environment details of the device and host app, and flattens them into
 * one ContentValues row keyed by underscore-prefixed column names. toContentValues builds that row
 * once and returns the same object until clearValues drops it, so locale, timezone and the other
 * values keep their first reading until then. getTimestamp and getSessionId are read separately
 * and are not part of the row.
 */
package com.do_.do_.do_.do_.device;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.do_.do_.do_.tracker.Tracker;
import com.do_.do_.do_.do_.report.ReportManager;

import java.util.Locale;
import java.util.TimeZone;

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
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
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
        // The network operator is MCC followed by MNC, e.g. "46001".
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // Everything after the first three characters is taken as the MNC: "46001" gives "01",
        // parsed as 1. A string of three or fewer characters gives 0.
        return operator != null && operator.length() > 3 ? Short.parseShort(operator.substring(3)) : 0;
    }

    public String getVersionSdk() {
        return Tracker.getVersion();
    }

    public int getVersionApp() {
        try {
            // A failed lookup of the app's own package yields version 0 instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getChannel() {
        return channel;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getPackage() {
        return context.getPackageName();
    }

    public String getOsver() {
        return Build.VERSION.RELEASE;
    }

    public byte getOs() {
        return 1;
    }

    public short getApiLevel() {
        return (short) Build.VERSION.SDK_INT;
    }

    public String getUid() {
        return uid;
    }

    public int getTimestamp() {
        // Whole seconds since the epoch, truncated: 1700000000123 ms becomes 1700000000.
        return (int)(System.currentTimeMillis() / 1000);
    }

    public String getSessionId() {
        return ReportManager.getInstance().sessionId;
    }

    /**
     * The next toContentValues call then reads every field again, for example after a locale
     * change.
     */
    public void clearValues() {
        this.values = null;
    }

    public ContentValues toContentValues() {
        // The row is cached in values and the same mutable instance is returned each time, so a
        // change made by one caller shows up for later callers.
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
