/*
 * Forwards each activity resume and pause to the ReportManager singleton, keyed by the activity's
 * local class name, so it can track page sessions; the remaining lifecycle callbacks do nothing.
 */
package com.do_.do_.do_.do_.report;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.do_.do_.do_.do_.utils.InfocLog;

/**
 * 记录页面生命周期
 */
public final class SessionTracker implements Application.ActivityLifecycleCallbacks {

	private long pauseTime;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		InfocLog.logDebug(" onActivityResumed name:"+activity.getLocalClassName());
		ReportManager.getInstance().onActivityResumed(activity.getLocalClassName());

	}

	@Override
	public void onActivityPaused(Activity activity) {
		InfocLog.logDebug(" onActivityPaused name:"+activity.getLocalClassName());
		// Wall-clock milliseconds of the most recent pause, overwritten on every pause.
		pauseTime = System.currentTimeMillis();
		ReportManager.getInstance().onActivityPaused(activity.getLocalClassName());
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
