/*
 * Checks and requests the phone-state and external-storage runtime permissions. The two get
 * methods list which of the pair are not granted, phone state first. They return null when there
 * is no context or the device runs below Android 6.0, where permissions are granted at install
 * time. Both boolean checks treat null like an empty list and report true in those cases.
 * requestAppPermissions asks only when its check finds something missing, and the outcome comes
 * back to the Activity's onRequestPermissionsResult with the given request code.
 */
package com.cmcm.cmgame.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * whether application has all permission granted or not.
     *
     * @return true has all permission granted else not.
     */
    public static boolean areAllPermissionsGranted() {
        // Uses the SDK's application context, so callers need no Context of their own.
        final List<String> missingPermissions = getMissingPermissions(GameSdkGlobals.getAppContext());
        return missingPermissions == null || (missingPermissions.size() == 0);
    }

    /**
     * Get all missing permission.
     *
     * @return missing permission list.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getMissingPermissions(Context context) {
        // 低于 Android 6.0 时返回 null
        if (context == null) {
            return null;
        }

        // checkSelfPermission exists only from API 23, so this guard must come before the calls
        // below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        List<String> missingPermissions = new ArrayList<String>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                   != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return missingPermissions;
    }

    public static boolean areStoragePhonePermissionsGranted() {
        // Checks the same two permissions through the Compat list.
        final List<String> missingPermissionCompat = getMissingPermissionsCompat(GameSdkGlobals.getAppContext());
        return missingPermissionCompat == null || (missingPermissionCompat.size() == 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getMissingPermissionsCompat(Context context) {
        // 低于 Android 6.0 时返回 null
        if (context == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        List<String> missingPermissions = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                   != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return missingPermissions;
    }


    public static void requestAppPermissions(Activity activity, int verifyType,
                                             int requestCode) {
        // A verifyType of 2 selects areAllPermissionsGranted, and any other value selects
        // areStoragePhonePermissionsGranted. Both branches request the same pair, and permissions
        // already granted return as granted without a prompt.
        if (2 == verifyType) {
            if (!PermissionUtils.areAllPermissionsGranted()) {
                ActivityCompat.requestPermissions(activity, new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
            }
        } else {
            if (!PermissionUtils.areStoragePhonePermissionsGranted()) {
                ActivityCompat.requestPermissions(activity, new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, requestCode);
            }
        }
    }
}
