/*
 * Finishes the given activity when run; FacebookWebviewListener.onFailed posts it to the UI thread
 * of a LoginActivity.
 */
package vn.me.mesdk;

import android.app.Activity;

class FacebookWebviewFailRunnable implements Runnable {
	final FacebookWebviewListener outer;
	private final Activity activity;

	FacebookWebviewFailRunnable(FacebookWebviewListener outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
