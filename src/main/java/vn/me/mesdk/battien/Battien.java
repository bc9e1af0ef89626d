/*
 * Opens the portal's account, payment, Facebook and social pages in a full-screen web dialog. It
 * also registers the device for GCM push, reports the registration token to the portal, and drives
 * local notifications. Every portal URL is built the same way: a template takes ten URL-encoded
 * values in a fixed order (client ID, channel, stored access token, "android", app version, device
 * ID, state, package name, user info, device token). The static userInfo and deviceToken fields
 * feed every template, so they stay empty in URLs until setUserInfo has run and a token has been
 * reported. Results from the login, payment, Facebook and social dialogs all go through
 * handleWebDialogResult, which stores a returned access token or starts an SMS payment.
 */
package vn.me.mesdk.battien;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.GooglePlayServicesUtil;

import vn.me.mesdk.AccessToken;
import vn.me.mesdk.GCMIntentService;
import vn.me.mesdk.IPushNotificationCallback;
import vn.me.mesdk.MgoSDKProperties;
import vn.me.mesdk.OnCompleteListener;
import vn.me.mesdk.PaymentService;
import vn.me.mesdk.Preference;
import vn.me.mesdk.localnotify.NotificationSender;
import vn.me.mesdk.utils.Utilities;

public class Battien {
	
	static final String TAG = "Battien";
	/**
	 * Handed to WebviewDialog.SCHEME in the static block below, so every dialog opened here uses
	 * it.
	 */
	private static final String URL_SCHEME = "s00002";
	/**
	 * Each constant holds a format template with exactly ten %s slots. Callers must pass ten
	 * arguments in the order the query names list: fewer arguments make String.format throw
	 * MissingFormatArgumentException, and reordered ones land in the wrong query parameter.
	 */
	private enum BatTienProtocol {
		login("https://portal.example/account/?client_id=%s&channel=%s&access_token=%s&platform=%s&version=%s&device_id=%s&state=%s&bundle_id=%s&user_info=%s&device_token=%s"),
		payment("https://portal.example/payment/?client_id=%s&channel=%s&access_token=%s&platform=%s&version=%s&device_id=%s&state=%s&bundle_id=%s&user_info=%s&device_token=%s"),
		facebook("https://portal.example/fb/?client_id=%s&channel=%s&access_token=%s&platform=%s&version=%s&device_id=%s&state=%s&bundle_id=%s&user_info=%s&device_token=%s"),
		me("https://portal.example/social/?client_id=%s&channel=%s&access_token=%s&platform=%s&version=%s&device_id=%s&state=%s&bundle_id=%s&user_info=%s&device_token=%s"),
		userinfo("https://portal.example/ajax/?control=store&func=store_device_token&client_id=%s&channel=%s&access_token=%s&platform=%s&version=%s&device_id=%s&state=%s&bundle_id=%s&user_info=%s&device_token=%s"),
		localpush("https://portal.example/pushmessage?client_id=%s&channel=%s&access_token=%s&platform=%s&version=%s&device_id=%s&state=%s&bundle_id=%s&user_info=%s&device_token=%s");

		String value;
		BatTienProtocol(String p) {
			value = p;
		}
		
		public String value() {
			return value;
		}
	}
	
	/**
	 * Read by every URL built in this class; set by setUserInfo and empty until then.
	 */
	private static String userInfo = "";
	/**
	 * Set by sendNotificationID to the GCM registration ID, or to an empty string when
	 * registration fails; read by every URL builder here.
	 */
	private static String deviceToken = "";
	
	/**
	 * Created lazily by whichever of the three local-notification methods runs first, then reused
	 * by the others.
	 */
	private static NotificationSender notificationSender;
	
	static {
		// Runs once when the class loads, so the scheme and default channel are in place before
		// the first dialog or URL is built.
		WebviewDialog.SCHEME = URL_SCHEME;
		MgoSDKProperties.DEFAULT_CHANNEL = "1|2";
	}

	/**
	 * A still-valid stored token goes straight to the callback in a Bundle holding only
	 * "access_token". Otherwise the login page is shown, and handleWebDialogResult stores any new
	 * token before the callback runs.
	 */
	public static void openActiveSession(final Activity activity, String state, final OnCompleteListener callback) {
		// get the stored game access token
		AccessToken gameAccessToken = Preference.getInstance(activity).getAccessToken();

		// if the access token is still valid, no need to perform further authorization steps
		if (gameAccessToken.isValid()) {
			if (callback != null) {
				Bundle values = new Bundle();
				values.putString("access_token", gameAccessToken.getToken());
				callback.onComplete(values, null);
			}
		}
		else {
			// the token expired or the game has not a game access token yet, the authorization process starts
			String clientID = Utilities.getAppIDFromManifest(activity);
			String channel = MgoSDKProperties.getInstance().getChannel();
			// The stored token is sent even in this branch, where it has failed isValid.
			String access_token = Preference.getInstance(activity).getAccessToken().getToken();
			String platform = "android";
			String version = Utilities.getVersion(activity);
			String deviceID = Utilities.getDeviceID(activity);
			String bundleID = Utilities.getPackageName(activity);

			// Argument order must match the template: the seventh slot is the caller's state, and
			// the last two are the shared static fields.
			String url = String.format(BatTienProtocol.login.value(), 
					Utilities.encodeParam(clientID),
					Utilities.encodeParam(channel), 
					Utilities.encodeParam(access_token),
					Utilities.encodeParam(platform),
					Utilities.encodeParam(version),
					Utilities.encodeParam(deviceID),
					Utilities.encodeParam(state),
					Utilities.encodeParam(bundleID),
					Utilities.encodeParam(userInfo),
					Utilities.encodeParam(deviceToken));
			
			WebviewDialog dialog = new WebviewDialog(activity, true);
			dialog.setURL(url);
			dialog.setOnCompleteListener(new OnCompleteListener() {
				public void onComplete(Bundle values, Exception error) {
					handleWebDialogResult(activity, values, error, callback);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Called from every dialog listener in this class. Because the checks are if/else-if, a Bundle
	 * with "access_token" is never treated as an SMS payment. The callback runs in every case with
	 * the values and error it received, including null values.
	 */
	private static void handleWebDialogResult(final Activity activity, Bundle values, Exception error, OnCompleteListener callback) {
		if (values != null && values.containsKey("access_token")) {
			// the login process succeeds and there is a game access token provided
			AccessToken gameAccessToken = AccessToken.create(values);
			Preference.getInstance(activity).saveAccessToken(gameAccessToken);
		}
		else if (values != null && values.containsKey("method") && "sms".equals(values.getString("method"))) {
			// open payment by sms
			try {
				// Any exception from payment handling is swallowed so the callback below is still
				// reached.
				PaymentService.getInstance(activity).handlePayment(values);
			}
			catch (Exception exception) {
				// ignored
			}
		}
		if (callback != null) {
			callback.onComplete(values, error);
		}
	}
	
	/**
	 * Overwrites both the game token and the token saved through saveMoboAccessToken with one
	 * built by AccessToken.create() with no arguments; a null activity makes this a no-op.
	 */
	public static void closeAndClearTokenInformation(Activity activity) {
		if (activity != null) {
			AccessToken accessToken = AccessToken.create();
			Preference.getInstance(activity).saveAccessToken(accessToken);
			Preference.getInstance(activity).saveMoboAccessToken(accessToken);
		}
	}

	/**
	 * Builds its URL the same way as login, but with the payment template. Results still pass
	 * through handleWebDialogResult, so a returned token is saved, but no caller callback is
	 * notified.
	 */
	public static void openPayment(final Activity activity, String state) {
		String clientID = Utilities.getAppIDFromManifest(activity);
		String channel = MgoSDKProperties.getInstance().getChannel();
		String access_token = Preference.getInstance(activity).getAccessToken().getToken();
		String platform = "android";
		String version = Utilities.getVersion(activity);
		String deviceID = Utilities.getDeviceID(activity);
		String bundleID = Utilities.getPackageName(activity);

		String url = String.format(BatTienProtocol.payment.value(),
				Utilities.encodeParam(clientID),
				Utilities.encodeParam(channel), 
				Utilities.encodeParam(access_token),
				Utilities.encodeParam(platform),
				Utilities.encodeParam(version),
				Utilities.encodeParam(deviceID),
				Utilities.encodeParam(state),
				Utilities.encodeParam(bundleID),
				Utilities.encodeParam(userInfo),
				Utilities.encodeParam(deviceToken));

		WebviewDialog dialog = new WebviewDialog(activity, true);
		dialog.setURL(url);
		dialog.setOnCompleteListener(new OnCompleteListener() {
			
			public void onComplete(Bundle values, Exception error) {
				handleWebDialogResult(activity, values, error, null);
			}
		});
		dialog.show();
	}
	
	/**
	 * Same flow as openPayment, using the facebook template.
	 */
	public static void openFacebook(final Activity activity, String state) {
		String clientID = Utilities.getAppIDFromManifest(activity);
		String channel = MgoSDKProperties.getInstance().getChannel();
		String access_token = Preference.getInstance(activity).getAccessToken().getToken();
		String platform = "android";
		String version = Utilities.getVersion(activity);
		String deviceID = Utilities.getDeviceID(activity);
		String bundleID = Utilities.getPackageName(activity);
		 		
		String url = String.format(BatTienProtocol.facebook.value(), 
				Utilities.encodeParam(clientID),
				Utilities.encodeParam(channel), 
				Utilities.encodeParam(access_token),
				Utilities.encodeParam(platform),
				Utilities.encodeParam(version),
				Utilities.encodeParam(deviceID),
				Utilities.encodeParam(state),
				Utilities.encodeParam(bundleID),
				Utilities.encodeParam(userInfo),
				Utilities.encodeParam(deviceToken));
		
		WebviewDialog dialog = new WebviewDialog(activity, true);
		dialog.setURL(url);
		dialog.setOnCompleteListener(new OnCompleteListener() {
			
			public void onComplete(Bundle values, Exception error) {
				handleWebDialogResult(activity, values, error, null);
			}
		});
		dialog.show();
	}
	
	/**
	 * Same flow as openPayment, using the me template.
	 */
	public static void openME(final Activity activity, String state) {
		String clientID = Utilities.getAppIDFromManifest(activity);
		String channel = MgoSDKProperties.getInstance().getChannel();
		String access_token = Preference.getInstance(activity).getAccessToken().getToken();
		String platform = "android";
		String version = Utilities.getVersion(activity);
		String deviceID = Utilities.getDeviceID(activity);
		String bundleID = Utilities.getPackageName(activity);
		 		
		String url = String.format(BatTienProtocol.me.value(), 
				Utilities.encodeParam(clientID),
				Utilities.encodeParam(channel), 
				Utilities.encodeParam(access_token),
				Utilities.encodeParam(platform),
				Utilities.encodeParam(version),
				Utilities.encodeParam(deviceID),
				Utilities.encodeParam(state),
				Utilities.encodeParam(bundleID),
				Utilities.encodeParam(userInfo),
				Utilities.encodeParam(deviceToken));
		
		WebviewDialog dialog = new WebviewDialog(activity, true);
		dialog.setURL(url);
		dialog.setOnCompleteListener(new OnCompleteListener() {
			
			public void onComplete(Bundle values, Exception error) {
				handleWebDialogResult(activity, values, error, null);
			}
		});
		dialog.show();		
	}

	/**
	 * Stores userInfo first so the request sent afterwards carries it. If GCM has no registration
	 * ID yet, the method registers with GCM and sends the report from the registration callback.
	 * On registration failure the report still goes out with an empty device token. With an
	 * existing ID it reports immediately.
	 */
	public static void setUserInfo(final Activity activity,
			final String userInfo, final String state,
			final OnCompleteListener completeListener) {
		
		Battien.userInfo = userInfo;
		
		 final String senderID = GooglePlayServicesUtil.getNotificationKey(activity);
		 
		 String regId = GCMRegistrar.getRegistrationId(activity);
		 if (Utilities.isNullOrEmpty(regId)) {
				// Assigns a static field, so a callback set by an earlier call is replaced by this
				// one.
				GCMIntentService.onRegisterCompleted = new IPushNotificationCallback() {
					
					public void onOK(String regID) { 
						sendNotificationID(activity, regID, userInfo, state, completeListener);
					}
					
					public void onFail(Object o) {
						sendNotificationID(activity, "", userInfo, state, completeListener);
					}
				};
				
				GCMRegistrar.register(activity, senderID);
		}
		else {
			sendNotificationID(activity, regId, userInfo, state, completeListener);
		}	 
	}

	/**
	 * Saves the token into the shared field before building the URL, so both this userinfo request
	 * and every later portal URL carry it; the response goes to listener through
	 * Utilities.sendHttpRequest.
	 */
	private static void sendNotificationID(Activity activity, String deviceToken, String userInfo, String state,
			OnCompleteListener listener) {
		Battien.deviceToken = deviceToken;
		String clientID = Utilities.getAppIDFromManifest(activity);
		String channel = MgoSDKProperties.getInstance().getChannel();
		String access_token = Preference.getInstance(activity).getAccessToken().getToken();
		String platform = "android";
		String version = Utilities.getVersion(activity);
		String deviceID = Utilities.getDeviceID(activity);
		String bundleID = Utilities.getPackageName(activity);
		String url = String.format(BatTienProtocol.userinfo.value(), 
				Utilities.encodeParam(clientID),
				Utilities.encodeParam(channel), 
				Utilities.encodeParam(access_token),
				Utilities.encodeParam(platform),
				Utilities.encodeParam(version),
				Utilities.encodeParam(deviceID),
				Utilities.encodeParam(state),
				Utilities.encodeParam(bundleID),
				Utilities.encodeParam(userInfo),
				Utilities.encodeParam(deviceToken));
		Utilities.sendHttpRequest(url, listener);
	}
	
	/**
	 * Unlike the dialog URLs, the state slot is filled with an empty string.
	 */
	private static String getLocalNotiLink(Activity context) {
		String clientID = Utilities.getAppIDFromManifest(context);
		String channel = MgoSDKProperties.getInstance().getChannel();
		String access_token = Preference.getInstance(context).getAccessToken().getToken();
		String platform = "android";
		String version = Utilities.getVersion(context);
		String deviceID = Utilities.getDeviceID(context);
		String bundleID = Utilities.getPackageName(context);
		 		
		String url = String.format(BatTienProtocol.localpush.value(), 
				Utilities.encodeParam(clientID),
				Utilities.encodeParam(channel), 
				Utilities.encodeParam(access_token),
				Utilities.encodeParam(platform),
				Utilities.encodeParam(version),
				Utilities.encodeParam(deviceID),
				Utilities.encodeParam(""),
				Utilities.encodeParam(bundleID),
				Utilities.encodeParam(userInfo),
				Utilities.encodeParam(deviceToken));
		
		return url;
		
	}
	
	/**
	 * Both branches rebuild the static URL first, so it reflects the token, user info and device
	 * token at call time. A NotificationSender is created only on the first call; later calls ask
	 * NotificationSender to refresh its text instead.
	 */
	public static void updateLocalNotification(Activity activity) {
		if (notificationSender == null) {
			NotificationSender.updateLocalNotificationURL = getLocalNotiLink(activity);
			notificationSender = new NotificationSender(activity);
			Log.d(TAG, "update Local Notification - new and update");
		}
		else {
			NotificationSender.updateLocalNotificationURL = getLocalNotiLink(activity);
			NotificationSender.updateNotificationText(activity);
			Log.d(TAG, "update Local Notification - update");
		}
	}

	/**
	 * setAlarm(false) runs on every call, after the sender is created if needed.
	 */
	public static void enableLocalNotification(Activity activity) {
		if (notificationSender == null) {
			NotificationSender.updateLocalNotificationURL = getLocalNotiLink(activity);
			notificationSender = new NotificationSender(activity);
			Log.d(TAG, "enableLocalNotification - new");
		}
		
		notificationSender.setAlarm(false);
	}

	/**
	 * cancel() needs a sender instance, so one is created even when the caller only wants to
	 * cancel.
	 */
	public static void disableLocalNotification(Activity activity) {
		if (notificationSender == null) {
			NotificationSender.updateLocalNotificationURL = getLocalNotiLink(activity);
			notificationSender = new NotificationSender(activity);
			Log.d(TAG, "disableLocalNotification - new");
		}
		
		notificationSender.cancel();		
	}
}
