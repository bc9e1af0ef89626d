/*
 * Stand-in for Google's conversion tracking ping (an ad service), which no package registry serves.
 * It only logs the conversion; no ad service is reached.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class GoogleConversionPing {

	public static void recordConversionPing(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		// Logs only, sends no ping.
		Log.i("GoogleConversionPing", "conversion " + conversionId + " label " + label + " value " + value + " repeatable " + isRepeatable);
	}
}
