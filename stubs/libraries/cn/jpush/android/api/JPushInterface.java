/*
 * Stand-in for the JPush push service client, which no package registry serves. It only logs what
 * the app tells it; no push service is reached.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	/**
	 * Logs only; JPush starts push service.
	 */
	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void activityStarted(Activity activity) {
		Log.i(TAG, "activityStarted " + activity.getLocalClassName());
	}

	public static void activityStopped(Activity activity) {
		Log.i(TAG, "activityStopped " + activity.getLocalClassName());
	}
}
