/*
 * Stand-in for the Flurry analytics client: the served versions have no
 * onStartSession(Context, String). It only logs what it is told; no analytics service is reached.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.i(TAG, "captureUncaughtExceptions " + capture);
	}

	public static void onStartSession(Context context, String apiKey) {
		// Logs only; Flurry starts an analytics session.
		Log.i(TAG, "startSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "endSession");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
