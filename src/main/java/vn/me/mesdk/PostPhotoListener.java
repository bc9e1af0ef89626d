/*
 * Waits for a Facebook token and then uploads an image for a character to the game's photo
 * service. Results arrive as an Object array with the token at index 0 and the requesting activity
 * at index 1; a LoginActivity found there is finished on its UI thread. The upload request carries
 * both saved tokens, the character and server, the Facebook token and an MD5 checksum. Its outcome
 * goes straight to onCompleted.
 */
package vn.me.mesdk;

import android.app.Activity;

import vn.me.mesdk.social.facebook.FaceBookUtils;
import vn.me.mesdk.utils.Utilities;

class PostPhotoListener implements FaceBookUtils.IFaceBookListener {
	private final String characterName;
	private final String characterID;
	private final String serverID;
	private final byte[] dataFromFileAsByteArray;
	private final FaceBookUtils.IFaceBookListener onCompleted;

	PostPhotoListener(String characterName, String characterID, String serverID, byte[] dataFromFileAsByteArray, FaceBookUtils.IFaceBookListener onCompleted) {
		this.characterName = characterName;
		this.characterID = characterID;
		this.serverID = serverID;
		this.dataFromFileAsByteArray = dataFromFileAsByteArray;
		this.onCompleted = onCompleted;
	}

	public void onSucceed(Object result) {

		String fbtoken = (String) ((Object[]) result)[0];
		Activity activity = (Activity) ((Object[]) result)[1];
		// Any other activity in slot 1 is left open, and the upload still goes ahead.
		if (activity instanceof LoginActivity) {
			activity.runOnUiThread(new PostPhotoFinishRunnable(this, activity));
		}

		String game_access_token = Preference.getInstance(activity).getToken();
		String access_token = Preference.getInstance(activity).getMoboToken();
		final String channel = MgoSDKProperties.getInstance().getChannel();

		// Same field order as the checksum in Mobo.facebook, so the token parameter is computed
		// the same way for both services.
		String checksum = access_token + game_access_token + characterName + characterID + serverID + fbtoken + channel;

		String url = "https://fb.gameaccount.example/?control=api&func=upload&app=3t" + "&mobo_access_token=" + Utilities.encodeParam(access_token)
				+ "&game_access_token=" + Utilities.encodeParam(game_access_token) + "&character_name=" + Utilities.encodeParam(characterName)
				+ "&character_id=" + characterID + "&server_id=" + serverID + "&fb_access_token=" + Utilities.encodeParam(fbtoken) + "&channel="
				+ Utilities.encodeParam(channel) + "&token=" + Utilities.md5(checksum);

		// The image bytes are sent as given; onCompleted receives the upload's success or failure
		// directly.
		Utilities.upload(url, dataFromFileAsByteArray, onCompleted);
	}

	public void onFailed(Object error) {
		Activity a = (Activity) ((Object[]) error)[1];
		if (a instanceof LoginActivity) {
			a.runOnUiThread(new PostPhotoFailRunnable(this, a));
		}
		// onCompleted is called with no null check, so a null listener throws here, after the
		// finish has been posted.
		onCompleted.onFailed(error);
	}
}
