/*
 * Stand-in for the Unity engine's player, which is not served and not rebuilt here. It only logs
 * the message that the SDK sends to a Unity game object.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Logs; delivers nothing.
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
