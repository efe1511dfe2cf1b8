/*
 * Static helpers used at game start-up. The first finds the SDK's reward video activities among
 * the process's running activities through reflection and finishes them. The second opens the H5
 * game screen, first showing a permission screen when a config switch requires it.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.PermissionRequestActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.ReportBatcher;
import com.cmcm.cmgame.utils.PermissionUtils;
import com.cmcm.cmgame.utils.PlayLimitUtils;

import java.lang.reflect.Field;
import java.util.Map;

public class GameLauncher {
    /**
     * Walks Application.mLoadedApk, then its mActivityThread, then the mActivities map, reading
     * each record's activity field. These are hidden framework fields, so any lookup failure is
     * caught and printed, and the method returns what it found before that. It returns true when
     * at least one matching activity was finished.
     */
    public static boolean finishRewardVideoActivities(Application application) {
        boolean finished = false;
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);
            if (mActivities instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> mapActivities = (Map<Object, Object>) mActivities;
                for (Map.Entry<Object, Object> entry : mapActivities.entrySet()) {
                    Object value = entry.getValue();
                    Field activityField = value.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(value);
                    Log.d("TTReward", "activity name = " + activity.getPackageName() + "," + activity.getLocalClassName());
                    // getLocalClassName strips the app's own package prefix only when the class
                    // name starts with it. An SDK activity outside that package therefore keeps
                    // its full name, which is what this comparison expects.
                    if (TextUtils.equals("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity", activity.getLocalClassName())) {
                        finished = true;
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finished;
    }

    public static void launchGame(final Context context, final GameInfo gameInfo, final ReportBatcher.ReportItem item) {
        // The permission screen appears only when request_permission_switch is true (it defaults
        // to false) and the storage and phone permissions are not granted. In that case the game
        // opens from the screen's callback.
        if (PlayLimitUtils.getConfigValue("", "request_permission_switch", false, boolean.class) && !PermissionUtils.areStoragePhonePermissionsGranted()) {
            PermissionRequestActivity.start(context, new PermissionRequestActivity.PermissionCallback() {
                @Override
                public void onPermissionResult() {
                    H5GameActivity.showGameWithGameInfo(context, gameInfo, item);
                }
            }, 1);
        } else {
            H5GameActivity.showGameWithGameInfo(context, gameInfo, item);
        }
    }
}
