/*
 * Static helpers for the SDK: md5 and URL encoding of values, device and app facts read from the
 * Android context, parsing of a callback URL's query into a Bundle, and HTTP calls.
 * sendHttpRequest and upload share request, which runs each call on a new thread and answers the
 * listener from that thread; the OnCompleteListener form adapts that listener and drops the body.
 * getDeviceID is the one helper that writes state, keeping the id in Preference.
 */
package vn.me.mesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;

import vn.me.mesdk.OnCompleteListener;
import vn.me.mesdk.Preference;
import vn.me.mesdk.social.facebook.FaceBookUtils;

public class Utilities {

	/**
	 * Lower-case hex md5 of the UTF-8 bytes.
	 */
	public static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the byte as 0 to 255, so each byte prints as exactly two hex
				// digits; byte -1 becomes 255 and prints "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform must support MD5 and UTF-8, so this path is not expected; it
			// surfaces as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * URL-encoded UTF-8; "" for null, since stored tokens may be null.
	 */
	public static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Made once, from the device's Android id or a random UUID, and kept in Preference.
	 */
	public static String getDeviceID(Context context) {
		Preference preference = Preference.getInstance(context);
		String deviceID = preference.getDeviceUDID();
		if (isNullOrEmpty(deviceID)) {
			// Tried only when nothing is stored yet; an empty Android id falls through to a random
			// UUID.
			deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (isNullOrEmpty(deviceID)) {
				deviceID = UUID.randomUUID().toString();
			}
			// Saving whichever id was found makes later calls return the same one, which matters
			// when a random UUID was drawn.
			preference.saveDeviceUDID(deviceID);
		}
		return deviceID;
	}

	public static String getCarrier(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getAppIDFromManifest(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing key returns null, while no meta-data at all leaves metaData null; the
			// exception that follows is caught and gives "".
			return ai.metaData.getString("vn.me.mobo.ApplicationId");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The URL-decoded name=value pairs of the part after '?'.
	 */
	public static Bundle decodeUrl(String url) {
		Bundle values = new Bundle();
		int start = url.indexOf('?');
		if (start < 0) {
			return values;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int split = pair.indexOf('=');
			// Only the first '=' splits, so "a=b=c" maps a to "b=c"; a malformed escape such as
			// "%zz" makes URLDecoder throw, and the catch drops only that pair.
			try {
				if (split < 0) {
					values.putString(URLDecoder.decode(pair, "UTF-8"), "");
				} else {
					values.putString(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
				}
			} catch (Exception e) {
			}
		}
		return values;
	}

	/**
	 * GET on a background thread; the listener, when given, gets the body of a 2xx answer or the
	 * failure.
	 */
	public static void sendHttpRequest(String url, FaceBookUtils.IFaceBookListener listener) {
		request(url, null, listener);
	}

	/**
	 * The same GET for a portal flow's listener: empty values when answered, else the failure.
	 */
	public static void sendHttpRequest(String url, final OnCompleteListener listener) {
		// A null listener stays null so request skips both callbacks; otherwise the answer body is
		// discarded and only success or failure is passed on.
		sendHttpRequest(url, listener == null ? null : new FaceBookUtils.IFaceBookListener() {
			public void onSucceed(Object data) {
				listener.onComplete(new Bundle(), null);
			}

			public void onFailed(Object exception) {
				listener.onComplete(null, (Exception) exception);
			}
		});
	}

	/**
	 * POST of the JPEG bytes on a background thread, with the same answers as sendHttpRequest.
	 */
	public static void upload(String url, byte[] data, FaceBookUtils.IFaceBookListener listener) {
		request(url, data, listener);
	}

	private static void request(final String url, final byte[] data, final FaceBookUtils.IFaceBookListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Only an upload has a body; with data null the connection stays a GET.
					if (data != null) {
						connection.setDoOutput(true);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Content-Type", "image/jpeg");
						OutputStream out = connection.getOutputStream();
						out.write(data);
						out.close();
					}
					int code = connection.getResponseCode();
					// Integer division keeps the status class: 204 gives 2 and succeeds, 404 gives
					// 4 and becomes an IOException that reaches onFailed.
					if (code / 100 != 2) {
						throw new IOException("HTTP " + code + " from " + url);
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					in.close();
					connection.disconnect();
					if (listener != null) {
						// Both callbacks run on this worker thread, not the main thread, so a
						// listener touching views has to switch threads itself.
						listener.onSucceed(body.toString("UTF-8"));
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailed(e);
					}
				}
			}
		}).start();
	}
}
