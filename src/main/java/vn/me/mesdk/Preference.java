/*
 * Persists session and connection settings in one private SharedPreferences file behind a lazily
 * created singleton. Each save method opens an editor, writes one key and commits before
 * returning, and each getter reads the key back with a fixed default. An access token is split
 * into a token string and an expiry long under separate keys and rebuilt through
 * AccessToken.create. One such pair serves the regular login and another the mobo login.
 */
package vn.me.mesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lưu trữ thông tin về AccessToken, server, ...
 **/

public class Preference {
	private static Preference preference;

	/**
	 * Keys are short numeric strings that must stay distinct and unchanged, since renaming one
	 * orphans values already stored on devices. Key "4" is held separately in PREF_REG_NOTI_ID.
	 */
	final String KEY_APP_ID = "1";
	final String KEY_TOKEN = "2";
	final String KEY_EXPIRES = "3";
	final String KEY_MOBO_TOKEN = "5";
	final String KEY_MOBO_EXPIRES = "6";
	final String KEY_DEVICE_UDID = "7";
	final String KEY_SERVER_ID = "8";
	final String KEY_CURRENT_HOST = "9";
	final String KEY_CURRENT_PORT = "10";
	final String KEY_LOCAL_NOTI_TEXT = "11";
	final String KEY_LOCAL_NOTIFICATION_STRING = "15";
	private static final String PREF_REG_NOTI_ID = "4";

	SharedPreferences sharedPreferences = null;

	private Preference(Context context) {
		// MODE_PRIVATE restricts the file to this app's own process user.
		sharedPreferences = context.getSharedPreferences("iWinSharedPreferences", Context.MODE_PRIVATE);
	}

	/**
	 * Both overloads behave the same way. The application context is kept, so the singleton holds
	 * no Activity, and the first caller fixes the file for the rest of the process.
	 */
	public static Preference getInstance(Activity context) {
		if (preference == null) {
			preference = new Preference(context.getApplicationContext());
		}

		return preference;
	}

	public static Preference getInstance(Context context) {
		if (preference == null) {
			preference = new Preference(context.getApplicationContext());
		}

		return preference;
	}
	
	// set & get regnotifyid
	public void setRegNotifyID(String regID) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREF_REG_NOTI_ID, regID);
		// commit blocks until the value is written to disk, and every save method here does the
		// same.
		editor.commit();
	}

	public String getRegNotifyID() {
		return sharedPreferences.getString(PREF_REG_NOTI_ID, null);
	}

	public void saveAppID(String appID) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_APP_ID, appID);
		editor.commit();
	}

	public String getAppID() {
		return sharedPreferences.getString(KEY_APP_ID, null);
	}

	public void saveDeviceUDID(String UDID) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_DEVICE_UDID, UDID);
		editor.commit();
	}
	
	public String getDeviceUDID() {
		return sharedPreferences.getString(KEY_DEVICE_UDID, null);
	}
	
	public void saveToken(String token) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_TOKEN, token);
		editor.commit();
	}

	public void saveExpires(long value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(KEY_EXPIRES, value);
		editor.commit();
	}

	public String getToken() {
		return sharedPreferences.getString(KEY_TOKEN, null);
	}

	public long getExpires() {
		// An expiry that was never saved reads as 0.
		return sharedPreferences.getLong(KEY_EXPIRES, 0);
	}

	public void saveAccessToken(AccessToken accessToken) {
		saveToken(accessToken.getToken());
		saveExpires(accessToken.getExpires());
	}

	public AccessToken getAccessToken() {
		// With nothing stored, AccessToken.create receives a null token and an expiry of 0.
		return AccessToken.create(getToken(), getExpires());
	}

	// Save token - sử dụng cho mobo
	public void saveMoboToken(String token) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_MOBO_TOKEN, token);
		editor.commit();
	}

	public void saveMoboExpires(long value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(KEY_MOBO_EXPIRES, value);
		editor.commit();
	}

	public void saveMoboAccessToken(AccessToken accessToken) {
		saveMoboToken(accessToken.getToken());
		saveMoboExpires(accessToken.getExpires());
	}

	public String getMoboToken() {
		return sharedPreferences.getString(KEY_MOBO_TOKEN, null);
	}

	public long getMoboExpires() {
		return sharedPreferences.getLong(KEY_MOBO_EXPIRES, 0);
	}

	public AccessToken getMoboAccessToken() {
		return AccessToken.create(getMoboToken(), getMoboExpires());
	}

	// lưu tạm id server để lấy giá trị khi đăng nhập bằng mobo chọn server
	// trước, đ?? lấy token ??ăng nhập sau
	public void saveServerId(String serverId) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_SERVER_ID, serverId);
		editor.commit();
	}
	
	public String getServerId() {
		// An unset server id reads as "1". An unset host and port likewise fall back to the
		// built-in strings below, and the port is kept as text rather than a number.
		return sharedPreferences.getString(KEY_SERVER_ID, "1");
	}

	public String getHost() {
		return sharedPreferences.getString(KEY_CURRENT_HOST, "203.0.113.10");
	}

	public void saveHost(String host) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_CURRENT_HOST, host);
		editor.commit();
	}

	public String getPort() {
		return sharedPreferences.getString(KEY_CURRENT_PORT, "2000");
	}

	public void savePort(String port) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_CURRENT_PORT, port);
		editor.commit();
	}
	
	public void setNotificationLocal(String json) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LOCAL_NOTI_TEXT, json);
		editor.commit();
	}
	
	public String getNotificationLocal() {
		return sharedPreferences.getString(KEY_LOCAL_NOTI_TEXT, null);
	}
	
	/*
	 * Save notification string
	 *  
	 * @param localNotificationStringFromServer the notification string.
	 * */
	public void setLocalNotificationString(String localNotificationStringFromServer) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_LOCAL_NOTIFICATION_STRING, localNotificationStringFromServer);
		editor.commit();
	}
}
