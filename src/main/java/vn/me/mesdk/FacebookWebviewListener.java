/*
 * Receives the result of a Facebook token request and opens the game's Facebook page through
 * Mobo.facebook with the stored server and character details. Results arrive as an Object array
 * with the token at index 0 and the requesting activity at index 1.
 */
package vn.me.mesdk;

import android.app.Activity;

import vn.me.mesdk.social.facebook.FaceBookUtils;

class FacebookWebviewListener implements FaceBookUtils.IFaceBookListener {
	private final Activity activity;
	private final String serverID;
	private final String characterID;
	private final String characterName;

	FacebookWebviewListener(Activity activity, String serverID, String characterID, String characterName) {
		this.activity = activity;
		this.serverID = serverID;
		this.characterID = characterID;
		this.characterName = characterName;
	}

	public void onSucceed(Object result) {

		try {
			String fbtoken = (String) ((Object[]) result)[0];
			final Activity loginactivity = (Activity) ((Object[]) result)[1];
			// A LoginActivity is finished on its UI thread before the page opens; any other
			// activity opens the page directly.
			if(loginactivity instanceof LoginActivity)
			{
				loginactivity.runOnUiThread(new FacebookWebviewLoginRunnable(this, loginactivity, activity, serverID, characterID, characterName, fbtoken));
			}else
			{
				Mobo.facebook(activity, serverID, characterID, characterName, fbtoken);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On failure only a LoginActivity is closed, and no caller is notified.
	 */
	public void onFailed(Object error) {
		Activity a = (Activity) ((Object[]) error)[1];
		if (a instanceof LoginActivity) {
			a.runOnUiThread(new FacebookWebviewFailRunnable(this, a));
		}
	}
}
