/*
 * Static entry point of the SDK for login, account switching, logout, payment, push registration
 * and social web pages, most of them driven through WebDialog pages whose results come back as
 * Bundles. Login state is shared through static fields (appID, loginCallBack and the single
 * activeSession) and through tokens saved in Preference. openSessionWithAppID has three paths: it
 * starts the external Mobo app's login activity, reports a valid saved game token at once, or
 * opens the account page. Results from that page go to handleWebDialogResult, which chains further
 * dialogs until a valid_type 2 result stores the tokens and server details and fires loginCallBack
 * once.
 */
package vn.me.mesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;

import vn.me.mesdk.gui.WebDialog;
import vn.me.mesdk.social.facebook.FaceBookUtils;
import vn.me.mesdk.utils.Utilities;

public class Mobo {
	/**
	 * Passed to startActivityForResult by openSessionWithAppID and also sent to the external login
	 * activity as the requestCode extra.
	 */
	public static final int REQUEST_CODE_LOGIN = 100;
	public static final int REQUEST_CODE_REGISTER = 101;
	public static final String MOBO_PACKAGE = "vn.me.mobo";
	public static final String MOBO_LOGIN_ACTIVITY = "vn.me.mobo.LoginActivity";
	private static final String TAG = "MO BO";
	/**
	 * Filled from manifest meta-data by openSessionWithAppID while it is null; it stays null if
	 * that meta-data is absent.
	 */
	public static String appID;
	/**
	 * Pending listener for the current web login chain; handleWebDialogResult calls it and then
	 * sets it to null, so each stored listener fires at most once.
	 */
	public static OnCompleteListener loginCallBack;
	public static int currentTastID;
	/**
	 * Shared session used by all callers of Mobo.getActiveSession
	 */
	private static final MgoSession activeSession = new MgoSession();

	/**
	 * Login always use this sessionLoginBehavior, you can change it to change
	 * Mobo login Behavior
	 */
	public static SessionLoginBehavior sessionLoginBehavior = SessionLoginBehavior.WEBVIEW;
	 

	public static MgoSession getActiveSession() {
		return activeSession;
	}

	/**
	 * Opens the account chooser with the saved Mobo token and keeps onCompleteListener in
	 * loginCallBack. The listener fires when a dialog in the chain returns a valid_type 2 result
	 * or no values.
	 */
	public static void changeAccount(Activity activity, String scope, OnCompleteListener onCompleteListener) {
		String current_token = Preference.getInstance(activity).getMoboAccessToken().getToken();
		Mobo.loginCallBack = onCompleteListener;
		openChooseAccountWebDialog(activity, current_token, scope);
	}

	/**
	 * Close and clear token information
	 * 
	 * @param context
	 */
	public static void closeAndClearTokenInformation(Context context) {
		// A null context makes this a no-op, and nothing is cleared.
		if (context != null) {
			Log.i(TAG, "closeAndClearTokenInformation");
			String moboAccessToken = Preference.getInstance(context).getMoboToken();
			String gameAccessToken = Preference.getInstance(context).getToken();
			// The checksum is the MD5 of the Mobo token followed directly by the game token, with
			// no separator.
			String checksum = Utilities.md5(moboAccessToken + gameAccessToken);
			String url = "https://transit.gameaccount.example/?control=api&func=logout&mobo_access_token=" + Utilities.encodeParam(moboAccessToken) + "&game_access_token="
					+ Utilities.encodeParam(gameAccessToken) + "&app=3t&token=" + checksum;
			// No listener is passed, so the logout response is never observed; the local tokens
			// below are replaced whatever the server answers.
			Utilities.sendHttpRequest(url, (FaceBookUtils.IFaceBookListener) null);

			// One token from AccessToken.create() with no arguments replaces the saved game token,
			// the saved Mobo token and the session's token.
			AccessToken newAccessToken = AccessToken.create();
			Preference.getInstance(context).saveAccessToken(newAccessToken);
			Preference.getInstance(context).saveMoboAccessToken(newAccessToken);
			Mobo.getActiveSession().setAccessToken(newAccessToken);
		}
	}

	/**
	 * Decodes an image file and re-encodes it as JPEG at quality 100, so a PNG file also comes
	 * back as JPEG bytes. Returns null when the file cannot be decoded into a bitmap.
	 */
	public static byte[] getImageFromFile(String fileURL) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(fileURL, options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
		return blob.toByteArray();
	}

	/**
	 * Dispatches on the Bundle that a web dialog returns. method=login or method=register opens
	 * the id page in a browser-style dialog whose result comes back here. Otherwise valid_type 1
	 * saves a Mobo token and reopens the account chooser, and valid_type 2 completes the login. A
	 * null Bundle passes the error to loginCallBack. Any other valid_type does nothing and leaves
	 * loginCallBack set.
	 */
	private static void handleWebDialogResult(final Activity activity, Bundle values, String scope, String channel, Exception error,
			String appID) {
		if (values != null) {

			String action = values.getString("method");
			if ("login".equals(action)) {
				LoginActivity.lastActivity = activity;
				String url = "https://id.gameaccount.example/oauth.html?client_id=" + appID + "&scope=" + scope + "&channel=" + Utilities.encodeParam(channel)
						+ "&lite=1";
				openNativeBrowser(activity, url);
			} else if ("register".equals(action)) {
				String signature = values.getString("signature");
				String url = "https://id.gameaccount.example/oauth.html?client_id=" + appID + "&scope=" + scope + "&channel=" + Utilities.encodeParam(channel)
						+ "&register=1" + "&lite=1";
				// The signature parameter is added only when the Bundle has a non-empty value.
				if (!Utilities.isNullOrEmpty(signature)) {
					url += "&signature=" + signature;
				}
				openNativeBrowser(activity, url);
			} else {
				String type = values.getString("valid_type");
				if ("1".equals(type)) {
					AccessToken moboAccessToken = AccessToken.create(values);
					Preference.getInstance(activity).saveMoboAccessToken(moboAccessToken);
					// The chooser is reopened with the token just saved, so the next round of the
					// chain runs under that account.
					openChooseAccountWebDialog(activity, moboAccessToken.getToken(), scope);
				} else if ("2".equals(type)) {
					String mobo_access_token = values.getString("mobo_access_token");
					String game_access_token = values.getString("access_token");
					String strExpires = values.getString("expires");
					// expires stays 0 when the value is missing or not a number, because the
					// exception from Long.valueOf is ignored. For example "3600" gives 3600 and
					// null gives 0.
					long expires = 0;
					try {
						expires = Long.valueOf(strExpires);
					} catch (Exception e) {
					}
					AccessToken gameAccessToken = AccessToken.create(game_access_token, expires);

					// Both tokens get the same expires value.
					AccessToken newMoboAccessToken = AccessToken.create(mobo_access_token, expires);
					Preference.getInstance(activity).saveAccessToken(gameAccessToken);
					Preference.getInstance(activity).saveMoboAccessToken(newMoboAccessToken);

					String ip = values.getString("ip");
					String port = values.getString("port");
					String server_id = values.getString("server_id");
					// The host, port and server id saved here are what openSessionWithAppID later
					// hands back when the saved token is still valid.
					Preference.getInstance(activity).saveHost(ip);
					Preference.getInstance(activity).savePort(port);
					Preference.getInstance(activity).saveServerId(server_id);

					// The session holds the game token before the listener runs, so
					// getActiveSession already returns it inside the callback.
					Mobo.getActiveSession().setAccessToken(gameAccessToken);
					if (Mobo.loginCallBack != null) {
						// The listener receives the full result Bundle, including ip, port,
						// server_id and access_token.
						Mobo.loginCallBack.onComplete(values, error);
						Mobo.loginCallBack = null;
					}
				}
			}
		} else if (Mobo.loginCallBack != null) {
			Mobo.loginCallBack.onComplete(null, error);
			Mobo.loginCallBack = null;
		}
	}

	/**
	 * Reports whether a package is installed by asking PackageManager for its info;
	 * NameNotFoundException means it is absent.
	 */
	public static boolean isExistApp(String packageName, Activity activity) {
		PackageManager pm = activity.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Opens the registration page for the account identified by signature and keeps onOK as
	 * loginCallBack. The result is dispatched through openNativeBrowser, so handleWebDialogResult
	 * receives a null scope.
	 */
	public static void mapTryAccount(String signature, Activity activity, OnCompleteListener onOK) {
		String channel = MgoSDKProperties.getInstance().getChannel();
		String url = "https://id.gameaccount.example/oauth.html?client_id=" + appID + "&channel=" + Utilities.encodeParam(channel) + "&register=1" + "&signature="
				+ Utilities.encodeParam(signature);
		Mobo.loginCallBack = onOK;
		openNativeBrowser(activity, url);
	}

	/**
	 * Shows the account page for the given Mobo token and device. Its result is dispatched with
	 * the captured scope, and the channel is read again when the dialog completes.
	 */
	private static void openChooseAccountWebDialog(final Activity activity, String mobo_access_token, final String scope) {
		String device_id = Utilities.getDeviceID(activity);
		String channel = MgoSDKProperties.getInstance().getChannel();
		String url = "https://service.gameaccount.example/account/?access_token=" + Utilities.encodeParam(mobo_access_token) + "&device_id="
				+ Utilities.encodeParam(device_id) + "&platform=ANDROID&channel=" + Utilities.encodeParam(channel);

		WebDialog webDialog = new WebDialog(activity);
		webDialog.setURL(url);
		webDialog.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, Exception error) {
				String channel = MgoSDKProperties.getInstance().getChannel();
				Mobo.handleWebDialogResult(activity, values, scope, channel, error, Mobo.appID);
			}
		});
		webDialog.show();
	}

	/**
	 * Opens url in a WebDialog built with the true flag and sends its result to
	 * handleWebDialogResult with a null scope. show() is posted through runOnUiThread, so this can
	 * be reached from a callback that is not on the UI thread.
	 */
	private static void openNativeBrowser(final Activity activity, String url) {
		final WebDialog webDialog = new WebDialog(activity, true);
		webDialog.setURL(url);
		webDialog.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, Exception error) {
				Mobo.handleWebDialogResult(activity, values, null, MgoSDKProperties.getInstance().getChannel(), error, Mobo.appID);
			}
		});

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webDialog.show();
			}
		});
	}

	/**
	 * Opens the payment page with the saved game token. That token goes into the URL whether or
	 * not it is valid, but only a valid token is copied into the active session.
	 */
	public static void openPaymentWebDialog(final Activity activity, String transaction_id, String server) {
		AccessToken newAccessToken = Preference.getInstance(activity).getAccessToken();
		if (newAccessToken.isValid()) {
			Mobo.getActiveSession().setAccessToken(newAccessToken);
		}

		final String channel = MgoSDKProperties.getInstance().getChannel();
		String url = "https://service.gameaccount.example/payment/?access_token=" + Utilities.encodeParam(newAccessToken.getToken()) + "&channel="
				+ Utilities.encodeParam(channel) + "&transaction_id=" + transaction_id + "&server=" + server + "&carrier="
				+ Utilities.getCarrier(activity) + "&version=" + Utilities.encodeParam(Utilities.getVersion(activity)) + "&package_name="
				+ Utilities.encodeParam(Utilities.getPackageName(activity)) + "&platform=ANDROID";

		WebDialog webDialog = new WebDialog(activity);
		// 0 is SOFT_INPUT_STATE_UNSPECIFIED combined with SOFT_INPUT_ADJUST_UNSPECIFIED for the
		// dialog window.
		webDialog.getWindow().setSoftInputMode(0);
		webDialog.setURL(url);
		webDialog.setOnCompleteListener(new OnCompleteListener() {
			public void onComplete(Bundle values, Exception error) {
				// Only a non-null result reaches PaymentService.handlePayment, and any exception
				// it throws is discarded.
				if (values != null) {
					try {
						PaymentService.getInstance(activity).handlePayment(values);
					} catch (Exception e) {
					}
				}
			};
		});
		webDialog.show();
	}

	public static void openSessionWithAppID(final String scope, final Activity activity, OnCompleteListener onCompleteListener) {
		// appID is loaded first because the SSO intent and every later dialog result use it.
		Mobo.getAppIDFromManifest(activity);
		boolean isHavingMobo = Mobo.isExistApp(Mobo.MOBO_PACKAGE, activity);
		// The external app is used only when the behavior is SSO and its package is installed;
		// otherwise the web flow below runs, even under SSO.
		if (Mobo.sessionLoginBehavior == SessionLoginBehavior.SSO && isHavingMobo) {
			Intent myIntent = new Intent();
			myIntent.setClassName(Mobo.MOBO_PACKAGE, Mobo.MOBO_LOGIN_ACTIVITY);
			myIntent.putExtra("requestCode", Mobo.REQUEST_CODE_LOGIN);
			myIntent.putExtra("appId", Mobo.appID);
			myIntent.putExtra("deviceId", Utilities.getDeviceID(activity));
			myIntent.putExtra("channel", MgoSDKProperties.getInstance().getChannel());
			myIntent.putExtra("scope", scope);
			try {
				// On this path the result comes back to the caller's onActivityResult with
				// REQUEST_CODE_LOGIN, and onCompleteListener is never stored or called.
				activity.startActivityForResult(myIntent, REQUEST_CODE_LOGIN);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {

			AccessToken newAccessToken = Preference.getInstance(activity).getAccessToken();
			// A valid saved game token skips every dialog. The listener is called at once with the
			// saved host, port, server id and token, under the same keys a valid_type 2 result
			// carries.
			if (newAccessToken.isValid()) {
				Mobo.getActiveSession().setAccessToken(newAccessToken);
				if (onCompleteListener != null) {
					Bundle b = new Bundle();
					b.putString("ip", Preference.getInstance(activity).getHost());
					b.putString("port", Preference.getInstance(activity).getPort());
					b.putString("server_id", Preference.getInstance(activity).getServerId());
					b.putString("access_token", newAccessToken.getToken());
					onCompleteListener.onComplete(b, null);
				}
			} else {
				String device_id = Utilities.getDeviceID(activity);
				final String channel = MgoSDKProperties.getInstance().getChannel();
				AccessToken newMoboAccessToken = Preference.getInstance(activity).getMoboAccessToken();
				String url = "https://service.gameaccount.example/account/?access_token=" + Utilities.encodeParam(newMoboAccessToken.getToken()) + "&device_id="
						+ Utilities.encodeParam(device_id) + "&platform=ANDROID&channel=" + Utilities.encodeParam(channel) + "&version="
						+ Utilities.encodeParam(Utilities.getVersion(activity)) + "&package_name=" + Utilities.encodeParam(Utilities.getPackageName(activity));

				// Stored before the dialog shows, so handleWebDialogResult can reach it when the
				// chain finishes.
				Mobo.loginCallBack = onCompleteListener;

				WebDialog webDialog = new WebDialog(activity, true);
				webDialog.setURL(url);
				webDialog.setOnCompleteListener(new OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, Exception error) {
						Mobo.handleWebDialogResult(activity, values, scope, channel, error, Mobo.appID);
					}
				});
				webDialog.show();
			}
		}
	}

	public static void payment(Activity activity, String transactionId, String serverID) {
		openPaymentWebDialog(activity, transactionId, serverID);
	}

	/**
	 * closeAndClearTokenInformation replaces both saved tokens before openSessionWithAppID reads
	 * them again.
	 */
	public static void processExpiresAccessToken(Activity activity, final String appId, final String scope, OnCompleteListener onCompleteListener) {
		closeAndClearTokenInformation(activity);
		openSessionWithAppID(scope, activity, onCompleteListener);
	}

	/**
	 * Gets a GCM registration id and sends it to the game server with the character details. An
	 * empty id means the device is not registered yet: a callback is placed in
	 * GCMIntentService.onRegisterCompleted and GCMRegistrar.register is started, so the send
	 * happens later from that callback. A known id is saved in Preference and sent at once.
	 */
	public static void registerPushNotification(final Activity activity, String senderId, final String serverID, final String characterName, final String characterID, final IPushNotificationCallback onCompleted) {
		Log.d(TAG, "registerPushNotification, serverID: " + serverID);
		String regId = GCMRegistrar.getRegistrationId(activity);
		if ("".equals(regId)) {
			GCMIntentService.onRegisterCompleted = new IPushNotificationCallback() {

				@Override
				public void onOK(String regId) {
					Log.e(TAG, "registerPushNotification: " + regId);
					// A failed send reaches onCompleted through sendNotificationID's own failure
					// branch.
					sendNotificationID(activity, regId, serverID, characterName, characterID, onCompleted);
				}

				@Override
				public void onFail(Object error) {
					if (onCompleted != null) {
						onCompleted.onFail(error);
					}
				}
			};

			GCMRegistrar.register(activity, senderId);
		} else {
			Preference.getInstance(activity).setRegNotifyID(regId);
			sendNotificationID(activity, regId, serverID, characterName, characterID, onCompleted);
		}
	}

	private static void sendNotificationID(final Activity activity, final String regId, final String serverID, final String characterName, final String characterID, final IPushNotificationCallback onCompleted) {

		String game_access_token = Preference.getInstance(activity).getToken();
		String access_token = Preference.getInstance(activity).getMoboToken();
		String channel = MgoSDKProperties.getInstance().getChannel();
		String game_version = MgoSDKProperties.getInstance().getVersion();

		// The checksum string uses game_access_token twice and the literal ANDROID. Its MD5
		// becomes the token parameter, so any change to this order or set of fields changes the
		// token sent.
		String checksum = regId + game_access_token + serverID + access_token + "ANDROID" + game_access_token + characterName + characterID + game_version + channel;

		// last_update carries the current time in milliseconds and is not part of the checksum.
		String url = "https://transit.gameaccount.example/?control=push&func=store_device_token&app=3t&device_token=" + Utilities.encodeParam(regId)
				+ "&game_access_token=" + Utilities.encodeParam(game_access_token) + "&server_id=" + serverID + "&mobo_access_token=" + Utilities.encodeParam(access_token)
				+ "&platform=" + "ANDROID" + "&character_name=" + Utilities.encodeParam(characterName) + "&character_id=" + characterID + "&last_update="
				+ System.currentTimeMillis() + "&game_version=" + Utilities.encodeParam(game_version) + "&channel=" + Utilities.encodeParam(channel) + "&token="
				+ Utilities.md5(checksum);
		// onCompleted receives the registration id on success and the error on failure; either
		// call is skipped when onCompleted is null.
		Utilities.sendHttpRequest(url, new FaceBookUtils.IFaceBookListener() {
			public void onFailed(Object error) {
				Log.d(TAG, "sendNotificationID is fail");
				if (onCompleted != null) {
					onCompleted.onFail(error);
				}
			}

			public void onSucceed(Object result) {
				Log.d(TAG, "sendNotificationID is OK");
				if (onCompleted != null) {
					onCompleted.onOK(regId);
				}
			}
		});

	}

	/**
	 * Open the given url in a web dialog, with the game access token and
	 * channel appended
	 * 
	 * @param url
	 * @param context
	 * @throws Exception if the session is not opened
	 */
	public static void showWebView(String url, Activity context) throws Exception {
		// The exception is thrown before any URL is built if the shared session is not opened.
		if (!activeSession.isOpend()) {
			throw new Exception("Please login first.");
		}
		String param = "";
		// Picks ? or & so the token and channel join any existing query. For example, a.html gets
		// ?token-param&channel-param, while a.html?x=1 gets &token-param&channel-param.
		if (!url.contains("?")) {
			param += "?";
		} else {
			param += "&";
		}
		final String channel = MgoSDKProperties.getInstance().getChannel();
		String token = Preference.getInstance(context).getToken();

		param += Protocol.accesstoken.value() + "=" + Utilities.encodeParam(token) + "&" + Protocol.channel.value() + "=" + Utilities.encodeParam(channel);
		url += param;

		WebDialog webDialog = new WebDialog(context);
		webDialog.setURL(url);
		// The completion listener ignores whatever the page returns.
		webDialog.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, Exception error) {
				
			}
		});
		webDialog.show();
	}

	/**
	 * Reads vn.me.mobo.ApplicationId from the application meta-data, and only while appID is null.
	 * A missing meta-data Bundle raises NullPointerException, which is logged and leaves appID
	 * null, so the next call tries again.
	 */
	private static void getAppIDFromManifest(Activity activity) {
		if (Mobo.appID == null) {
			try {
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				Mobo.appID = ai.metaData.getString("vn.me.mobo.ApplicationId");
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("MgoSDK", "Failed to load meta-data, NameNotFound: " + e.getMessage());
			} catch (NullPointerException e) {
				Log.e("MgoSDK", "Failed to load meta-data, NullPointer: " + e.getMessage());
			}
		}
	}

	/**
	 * Error codes 1 and 2 reopen the account chooser with the saved Mobo token; any other code
	 * does nothing.
	 */
	public static void onLoginFail(int errorCode, Activity currentActivity, String scope) {
		switch (errorCode) {
		case 1:
		case 2:
			openChooseAccountWebDialog(currentActivity, Preference.getInstance(currentActivity).getMoboToken(), scope);
			break;
		}
	}

	/**
	 * Requests a Facebook token; PostPhotoListener then uploads the bytes. onCompleted gets either
	 * the upload result or the token error.
	 */
	public static void postPhoto(Activity activity, final String serverID, final String characterID, final String characterName, final byte[] dataFromFileAsByteArray, final FaceBookUtils.IFaceBookListener onCompleted) {

		FaceBookUtils.getAccessToken(activity, new PostPhotoListener(characterName, characterID, serverID, dataFromFileAsByteArray, onCompleted));

	}

	/**
	 * Called by FacebookWebviewListener and FacebookWebviewLoginRunnable once a Facebook token is
	 * known; it opens the Facebook page on activity.
	 */
	static void facebook(Activity activity, String serverID, String characterID, String characterName, String fbtoken) {
		String game_access_token = Preference.getInstance(activity).getToken();
		String access_token = Preference.getInstance(activity).getMoboToken();
		final String channel = MgoSDKProperties.getInstance().getChannel();

		// The checksum concatenates the Mobo token, game token, character name, character id,
		// server id, Facebook token and channel, with no separators; its MD5 is sent as token.
		String checksum = access_token + game_access_token + characterName + characterID + serverID + fbtoken + channel;

		String url = "https://facebook.service.gameaccount.example/?app=3t&mobo_access_token=" + Utilities.encodeParam(access_token) + "&game_access_token="
				+ Utilities.encodeParam(game_access_token) + "&character_name=" + Utilities.encodeParam(characterName) + "&character_id=" + characterID
				+ "&server_id=" + serverID + "&fb_access_token=" + Utilities.encodeParam(fbtoken) + "&channel=" + Utilities.encodeParam(channel) + "&token="
				+ Utilities.md5(checksum);

		showWeb(url, activity);
	}

	/**
	 * Only starts the token request; the page opens later from FacebookWebviewListener.onSucceed.
	 */
	public static void facebookWebview(final Activity activity, final String serverID, final String characterID, final String characterName) {
		Log.d(TAG, "facebookWebview, serverID: "+serverID);
		FaceBookUtils.getAccessToken(activity, new FacebookWebviewListener(activity, serverID, characterID, characterName));
	}
	
	

	public static void meWebview(Activity activity,String serverID, String characterID, String characterName){
		Log.d(TAG, "meWebview, serverID: "+serverID);
		String game_access_token = Preference.getInstance(activity).getToken();
		String access_token = Preference.getInstance(activity).getMoboToken();
		final String channel = MgoSDKProperties.getInstance().getChannel();

		// Same checksum as facebook, but without the Facebook token.
		String checksum = access_token + game_access_token + characterName + characterID + serverID + channel;

		String url = "https://service.gameaccount.example/social/?"
				+ "app=3t&"
				+ "mobo_access_token=" 		+ Utilities.encodeParam(access_token)
				+ "&game_access_token="  	+ Utilities.encodeParam(game_access_token)
				+ "&character_name=" 		+ Utilities.encodeParam(characterName)
				+ "&character_id=" 			+ characterID
				+ "&server_id=" 			+ serverID
				+ "&channel=" 				+ Utilities.encodeParam(channel)
				+ "&token=" 				+ Utilities.md5(checksum);
		
		showWeb(url, activity);
	}
	
	/**
	 * Uses the same parameters and checksum as meWebview; only the path differs.
	 */
	public static void tutorialWebview(Activity activity,String serverID, String characterID, String characterName){
		Log.d(TAG, "tutorialWebview, serverID: "+serverID);
		String game_access_token = Preference.getInstance(activity).getToken();
		String access_token = Preference.getInstance(activity).getMoboToken();
		final String channel = MgoSDKProperties.getInstance().getChannel();

		String checksum = access_token + game_access_token + characterName + characterID + serverID + channel;

		String url = "https://service.gameaccount.example/tutorial/?"
				+ "app=3t&"
				+ "mobo_access_token=" 		+ Utilities.encodeParam(access_token)
				+ "&game_access_token="  	+ Utilities.encodeParam(game_access_token)
				+ "&character_name=" 		+ Utilities.encodeParam(characterName)
				+ "&character_id=" 			+ characterID
				+ "&server_id=" 			+ serverID
				+ "&channel=" 				+ Utilities.encodeParam(channel)
				+ "&token=" 				+ Utilities.md5(checksum);

		showWeb(url, activity);
	}


	/**
	 * The dialog is both created and shown inside runOnUiThread, so this works from any thread. No
	 * completion listener is set.
	 */
	private static void showWeb(final String url, final Activity activity) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				WebDialog webDialog = new WebDialog(activity);
				webDialog.setURL(url);
				webDialog.show();
			}
		});
	}
}
