/*
 * Reads device facts for the SDK: brand and model from system properties, the Android ID, dp and
 * px conversions from display density, screen width, SDK level, and a ROM name and version guessed
 * from vendor-specific properties. It can also switch an Activity to sticky immersive full screen
 * when a navigation bar is detected. Brand, model and Android ID are kept in static fields that
 * are filled on first use. Nothing in this class clears them, so they hold for the life of the
 * process.
 */
package com.cmcm.cmgame.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Utilities For Device.
 */
public class DeviceUtils {

    private static String cachedValue = "";

    /**
     * Stays null until the first getBrand call, so read it only through getBrand.
     */
    private static String brand;

    private static String model;

    private static String androidId = "";

    public static String getBrand() {
        // Looks up only while the cache is empty; after a non-empty result, later calls skip
        // system properties entirely.
        if (TextUtils.isEmpty(brand)) {
            brand = getSystemProperty("ro.product.brand","unknow");
        }
        return brand;
    }

    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = getSystemProperty("ro.product.model","unknow");
        }
        return model;
    }

    /**
     * Get system property by provided propName; use android.os.build.model as
     * fallback.
     *
     * @param propName property name, such as "ro.product.incremental"
     * @param defaultValue value to return if property not exist
     * @return property value or defaultValue.
     */
    private static String getSystemProperty(String propName,String defaultValue) {
        String ret = "";
        ret = SystemProperties.get(propName);
        // Fallback chain: the named property, then Build.MODEL, then defaultValue, so defaultValue
        // is used only when both earlier values are empty.
        if (TextUtils.isEmpty(ret)) {
            ret = Build.MODEL;
        }
        if (TextUtils.isEmpty(ret)) {
            ret = defaultValue;
        }

        return ret;
    }


    /**
     * android ID
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A null context returns an empty string and leaves the cache untouched.
        if (context == null) {
            return "";
        }
        //有缓存直接返回
        if (TextUtils.isEmpty(androidId)) {
            String id = "";
            // If the lookup throws, the cache stays empty and "" is returned, so a later call
            // tries again. A null ID is stored, but it counts as empty, so the next call queries
            // again.
            try {
                id = Settings.Secure
                       .getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                androidId = id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return androidId;
    }

    /**
     * Multiplies dp by display density without rounding: 16 dp at density 3.0 gives 48.0 px.
     */
    public static float dp2px(Context ctx,float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,
                                         ctx.getResources().getDisplayMetrics());
    }

    public static int px2dp(Context ctx,float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest dp for positive input: 25 px at
        // density 2.0 gives 12.5 + 0.5 = 13.
        return (int)(pxValue / scale + 0.5f);
    }

    public static void setImmersiveMode(Activity activity) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The flags are applied only on API 19 or later and only when a navigation bar is found;
        // otherwise the window is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (hasNavigationBar(activity)) {

                activity.getWindow().getDecorView().setSystemUiVisibility(flags);

            }
        }
    }

    /**
     * 检查是否存在虚拟按键栏
     */
    private static boolean hasNavigationBar(Context ctx) {
        boolean hasNavigationBar = false;
        Resources rs = ctx.getResources();
        // getIdentifier returns 0 when the framework boolean is absent, which keeps the result
        // false.
        int id = rs.getIdentifier("config_showNavigationBar","bool","android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get",String.class);
            // The system property overrides the resource value: "1" gives false, "0" gives true.
            // Any other value, or a reflection failure, keeps the resource result.
            String navBarOverride = (String)m.invoke(systemPropertiesClass,"qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns 0 if reading the SDK level throws.
     */
    public static int getSdkInt() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks vendor properties in a fixed order, and the first value other than "UNKNOWN" wins.
     * Its fixed label becomes the name, and the property value becomes the version.
     */
    public static RomInfo getRomInfo() {

        String version = SystemProperties.get("ro.miui.ui.version.name","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("MIUI",version);
        }

        version = SystemProperties.get("ro.build.version.emui","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("EMUI",version);
        }

        version = SystemProperties.get("ro.build.version.opporom","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("OPPO",version);
        }

        version = SystemProperties.get("ro.yunos.version","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("YunOS",version);
        }

        version = SystemProperties.get("ro.vivo.os.build.display.id","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("VIVO",version);
        }

        version = SystemProperties.get("ro.letv.release.version","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("letv",version);
        }

        version = SystemProperties.get("ro.coolpad.ui.theme","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("Coolpad",version);
        }

        version = SystemProperties.get("ro.build.nubia.rom.code","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            return new RomInfo("nubia",version);
        }

        // The display id is matched case-insensitively for "amigo" or "flyme". If neither matches,
        // version keeps the display id, or "UNKNOWN", for the steps below.
        version = SystemProperties.get("ro.build.display.id","UNKNOWN");
        if (version != null && !"UNKNOWN".equals(version)) {
            String versionLc = version.toLowerCase();
            if (versionLc.contains("amigo")) {
                return new RomInfo("GiONEE",version);

            }
            if (versionLc.contains("flyme")) {
                return new RomInfo("Flyme",version);
            }
        }

        String fingerprintLc = "";

        try {
            // A lowercased fingerprint containing "flyme" returns "FLYME" with whatever version
            // holds at this point.
            fingerprintLc = Build.FINGERPRINT.toLowerCase();
            if (fingerprintLc.contains("flyme")) {
                return new RomInfo("FLYME",version);
            }
        } catch (Exception e) {

        }

        // The name is the fingerprint text before the first '/': "brand/product/device:..." gives
        // "brand". The version comes from ro.build.version.incremental. With no slash or an empty
        // fingerprint, the last value read into version becomes the name and the version is empty.
        if (!fingerprintLc.isEmpty()) {
            int barIndex = fingerprintLc.indexOf("/");
            if (barIndex == -1) {
                return new RomInfo(version,"");
            }

            String rName = fingerprintLc.substring(0,barIndex);
            String rVersion = SystemProperties.get("ro.build.version.incremental","UNKNOWN");
            return new RomInfo(rName,rVersion);
        }

        return new RomInfo(version,"");
    }

    /**
     * An immutable name and version pair. Its constructor is private, so only DeviceUtils creates
     * instances.
     */
    public static class RomInfo {

        private String name;

        private String version;

        private RomInfo(String name,String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
