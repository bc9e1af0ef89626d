/*
 * Carries a Facebook token and character details to the UI thread. There it closes the login
 * activity and then opens the Facebook page on the original activity.
 */
package vn.me.mesdk;

import android.app.Activity;

class FacebookWebviewLoginRunnable implements Runnable {
	final FacebookWebviewListener outer;
	private final Activity loginActivity;
	private final Activity activity;
	private final String serverID;
	private final String characterID;
	private final String characterName;
	private final String fbtoken;

	FacebookWebviewLoginRunnable(FacebookWebviewListener outer, Activity loginActivity, Activity activity, String serverID, String characterID,
			String characterName, String fbtoken) {
		this.outer = outer;
		this.loginActivity = loginActivity;
		this.activity = activity;
		this.serverID = serverID;
		this.characterID = characterID;
		this.characterName = characterName;
		this.fbtoken = fbtoken;

	}

	@Override
	public void run() {
		loginActivity.finish();
		// The page is built on activity, not loginActivity, because loginActivity is being
		// finished here.
		Mobo.facebook(activity, serverID, characterID, characterName, fbtoken);
	}
}
