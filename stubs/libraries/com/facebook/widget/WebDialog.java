/*
 * Stand-in for the Facebook SDK 3, a sign-in and social service that can't be had here (it is
 * served only as an aar whose code needs resource classes it does not ship). Not rebuilt: a plain
 * stand-in in which signing in always succeeds, with made-up tokens and ids.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
	private final Session session;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Session session, OnCompleteListener listener) {
		this.session = session;
		this.listener = listener;
	}

	/**
	 * The requests dialog completes at once: a new "request" id for an open session, else an
	 * error.
	 */
	public void show() {
		if (listener == null) {
			return;
		}
		if (session != null && session.isOpened()) {
			Bundle values = new Bundle();
			values.putString("request", UUID.randomUUID().toString());
			listener.onComplete(values, null);
		} else {
			listener.onComplete(null, new FacebookException("Session is not open"));
		}
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			// The parameters are dropped, unlike the SDK, which passes them to the dialog.
			this.session = session;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, listener);
		}
	}
}
