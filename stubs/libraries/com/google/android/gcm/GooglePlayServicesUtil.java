/*
 * Replacement for the one Play services call the SDK makes, which no package registry serves with
 * this signature: the app's GCM sender id, from its sender_id string resource.
 */
package com.google.android.gcm;

import android.app.Activity;

public class GooglePlayServicesUtil {

	public static String getNotificationKey(Activity activity) {
		return activity.getString(activity.getResources().getIdentifier("sender_id", "string", activity.getPackageName()));
	}
}
