/*
 * Requests runtime permissions for code that has no activity of its own. start stores a callback
 * in a static field and launches this activity in a new task with a type. onCreate requests
 * permissions for type 1 or 2 and finishes for any other type. The permission result fires the
 * stored callback once, clears it and finishes.
 */
package com.cmcm.cmgame.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.utils.PermissionUtils;

/**
 *  Description: 用来请求权限的activity
 */

public class PermissionRequestActivity extends BaseActivity {

  /**
   * Holds one callback at a time: a second start before the result replaces the first, which is
   * then never called.
   */
  private static PermissionCallback pendingCallback = null;

  public interface PermissionCallback {

    void onPermissionResult();
  }

  public static void start(Context context, PermissionCallback callback, int type) {

    // With a null context nothing is launched and the callback is not stored.
    if (context == null) {
      Log.i("gamesdk_permission", "start error context is null");
      return;
    }
    try {
      pendingCallback = callback;
      Intent intent = new Intent(context, PermissionRequestActivity.class);
      // NEW_TASK is required when the context is not an activity, such as the application context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("type", type);
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cmgame_sdk_activity_permission_request);
    Intent intent = getIntent();
    if (intent != null) {
      // A missing type reads as 0 and falls to the default branch, which finishes at once.
      int type = intent.getIntExtra("type", 0);
      Log.d("gamesdk_permission", "PermissionRequestActivity type: " + type);
      switch (type) {
        case 1:
        case 2:
          // Request code 100 is passed, but the result handler does not check it.
          PermissionUtils.requestAppPermissions(PermissionRequestActivity.this, type, 100);
          break;
        default:
          Log.d("gamesdk_permission", "PermissionRequestActivity finish");
          finish();
          break;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    Log.d("gamesdk_permission", "onRequestPermissionsResult requestCode: " + requestCode);
    try {
      if (pendingCallback != null) {
        // The callback learns only that a result arrived, not whether the permissions were
        // granted.
        pendingCallback.onPermissionResult();
        pendingCallback = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    finish();
  }

}
