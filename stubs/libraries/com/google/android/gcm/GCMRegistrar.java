/*
 * Replacement for the GCM client library, which no package registry serves. register() also
 * stands in for Google's registration service, which can't be had here: it issues a new
 * registration id and answers the app the way the service does, with a REGISTRATION broadcast to
 * the app's package.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PROPERTY_REG_ID = "regId";

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		// No app-version check; the library drops the id after an app update.
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "register for senders " + Arrays.toString(senderIds));
		Intent answer = new Intent(INTENT_REGISTRATION);
		answer.setPackage(context.getPackageName());
		answer.addCategory(context.getPackageName());
		answer.putExtra("registration_id", UUID.randomUUID().toString());
		context.sendBroadcast(answer);
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
