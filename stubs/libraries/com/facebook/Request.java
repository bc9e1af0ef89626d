/*
 * Stand-in for the Facebook SDK 3, a sign-in and social service that can't be had here (it is
 * served only as an aar whose code needs resource classes it does not ship). Not rebuilt: a plain
 * stand-in in which signing in always succeeds, with made-up tokens and ids.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.UUID;

public class Request {
	private final Session session;
	private final Bundle parameters = new Bundle();
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	private Request(Session session, Callback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, callback);
		request.parameters.putParcelable("picture", image);
		return request;
	}

	public Bundle getParameters() {
		return parameters;
	}

	/**
	 * Answers on the main thread: an object with a new "id" for an open session and a photo, else
	 * no object.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphObject answer = null;
				if (session != null && session.isOpened() && parameters.getParcelable("picture") != null) {
					// A made-up photo id; the real SDK uploads to the Graph API.
					final String id = UUID.randomUUID().toString();
					answer = new GraphObject() {
						public Object getProperty(String propertyName) {
							return "id".equals(propertyName) ? id : null;
						}
					};
				}
				if (callback != null) {
					callback.onCompleted(new Response(answer));
				}
			}
		});
	}
}
