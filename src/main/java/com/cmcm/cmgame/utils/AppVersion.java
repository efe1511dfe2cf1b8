/*
 * Asks the PackageManager for the running app's own package info, with no extra flags.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppVersion {

    /**
     * 宿主应用的 versionCode，取不到时返回 0
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
