package vn.me.mesdk;

import android.os.Bundle;

import vn.me.mesdk.utils.Utilities;

/**
 * A portal token and its expiry, in Unix time seconds as the portal sends it.
 */
public class AccessToken {
	private final String token;
	private final long expires;

	private AccessToken(String token, long expires) {
		this.token = token;
		this.expires = expires;
	}

	public static AccessToken create() {
		// No token and expiry 0: isValid is always false for this one.
		return new AccessToken(null, 0);
	}

	public static AccessToken create(String token, long expires) {
		return new AccessToken(token, expires);
	}

	/**
	 * A page hands the expiry over as text: 0 when it is absent or not a number.
	 */
	public static AccessToken create(Bundle values) {
		long expires = 0;
		try {
			// A missing value gives parseLong(null), whose exception leaves expires at 0.
			expires = Long.parseLong(values.getString("expires"));
		} catch (Exception e) {
		}
		return new AccessToken(values.getString("access_token"), expires);
	}

	public String getToken() {
		return token;
	}

	public long getExpires() {
		return expires;
	}

	public boolean isValid() {
		// Expiry is in seconds and the clock in milliseconds; one second in the past is already
		// invalid.
		return !Utilities.isNullOrEmpty(token) && expires * 1000 > System.currentTimeMillis();
	}
}
