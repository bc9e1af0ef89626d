/*
 * Finishes the given activity when run; PostPhotoListener.onSucceed posts it to a LoginActivity's
 * UI thread.
 */
package vn.me.mesdk;

import android.app.Activity;

class PostPhotoFinishRunnable implements Runnable {
	final PostPhotoListener outer;
	private final Activity activity;

	PostPhotoFinishRunnable(PostPhotoListener outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
