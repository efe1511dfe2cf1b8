/*
 * Explains a denied runtime permission in an alert dialog and offers a shortcut to this app's
 * system settings page. Only the phone-state and storage permissions produce a message. When both
 * are missing, the phone-state text wins. The dialog needs a context that can show windows, such
 * as an Activity, and the same context starts the settings screen.
 */
package com.cmcm.cmgame.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.cmcm.cmgame.R;

import java.util.List;

public class PermissionDialogUtils {

    public static void showPermissionDeniedDialog(final Context context, List<String> missingList) {
        // An empty list, or a list holding neither handled permission, shows nothing.
        if (missingList.isEmpty()) {
            return;
        }

        String message = null;
        if (missingList.contains(Manifest.permission.READ_PHONE_STATE)) {
            message = context.getResources()
                              .getString(R.string.cmgame_sdk_lacked_imei_permission_tips);
        } else if (missingList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message = context.getResources()
                              .getString(R.string.cmgame_sdk_lacked_storage_permission_tips);
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.cmgame_sdk_go_to_detail_settings,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog,int which) {
                                          Intent intent = new Intent();
                                          intent.setAction(
                                                             Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                          // A "package:" URI with this app's package name makes
                                          // the details settings screen open on this app.
                                          intent.setData(Uri.fromParts("package",
                                                                       context.getPackageName(),
                                                                       null));
                                          context.startActivity(intent);
                                      }
                                  }
        );
        // Cancel has an empty handler; AlertDialog dismisses itself after any button click.
        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {

            }
        });

        builder.show();
    }
}
