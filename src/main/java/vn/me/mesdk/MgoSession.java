/*
 * Holds the session's token, starting empty; the session is open only while that token is
 * non-empty and unexpired.
 */
package vn.me.mesdk;

public class MgoSession {
	private AccessToken accessToken = AccessToken.create();

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isOpend() {
		return accessToken.isValid();
	}
}
