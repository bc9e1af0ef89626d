package vn.me.mesdk;

import android.os.Bundle;

/**
 * Result of a portal flow: the page's values, or the error that ended it.
 */
public interface OnCompleteListener {
	/**
	 * After a plain request, values is an empty Bundle on success and null on failure.
	 */
	public void onComplete(Bundle values, Exception error);
}
