package vn.me.mesdk.social.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

/**
 * FaceBookUtils.sendRequest's listener: with {token, activity} in hand, shows Facebook's requests
 * dialog; its result goes to the server through WebDialogCompleteListener.
 */
class FaceBookUtils$7 implements FaceBookUtils.IFaceBookListener {
    private final String message;
    private final String title;
    private final FaceBookUtils.IFaceBookListener onCompleted;
    private final String characterId;
    private final String characterName;
    private final String serverId;

    FaceBookUtils$7(String message, String title, FaceBookUtils.IFaceBookListener onCompleted, String characterId, String characterName, String serverId) {
        this.message = message;
        this.title = title;
        this.onCompleted = onCompleted;
        this.characterId = characterId;
        this.characterName = characterName;
        this.serverId = serverId;
    }

    @Override
    public void onSucceed(Object data) {
        String facebookToken = (String) ((Object[]) data)[0];
        Activity activity = (Activity) ((Object[]) data)[1];
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("title", title);
        new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                .setOnCompleteListener(new WebDialogCompleteListener(this, activity, characterId, characterName, serverId, facebookToken, onCompleted))
                .build().show();
    }

    @Override
    public void onFailed(Object e) {
        if (onCompleted != null) onCompleted.onFailed(e);
    }
}
