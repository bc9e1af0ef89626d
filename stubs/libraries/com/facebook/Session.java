/*
 * Stand-in for the Facebook SDK 3, a sign-in and social service that can't be had here (it is
 * served only as an aar whose code needs resource classes it does not ship). Not rebuilt: a plain
 * stand-in in which signing in always succeeds, with made-up tokens and ids.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static Session activeSession;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Stands in for a sign-in that succeeds: OPENING, then OPENED with a new token and the asked
	 * permissions, telling the callback each time.
	 */
	public void openForPublish(OpenRequest request) {
		callback = request.callback;
		// No check of the prior state, unlike the SDK, which throws when the session is already
		// open.
		setState(SessionState.OPENING);
		accessToken = UUID.randomUUID().toString();
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		// Granted at once, without the dialog the SDK shows.
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	/**
	 * The stand-in's sign-in answers at once, so no activity result is ever its own.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, null);
		}
	}

	public static final class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {
		private StatusCallback callback;
		private final List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions.addAll(permissions);
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
