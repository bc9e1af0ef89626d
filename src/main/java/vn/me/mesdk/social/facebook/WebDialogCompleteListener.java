/*
 * Handles the requests dialog closing. When the result bundle holds a request id, it sends that
 * id, the recipient ids and the player's tokens to the transit server through
 * Utilities.sendHttpRequest, whose outcome goes to onCompleted. A null bundle reports the dialog's
 * error, and a bundle without an id reports a FacebookException.
 */
package vn.me.mesdk.social.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

import vn.me.mesdk.Preference;
import vn.me.mesdk.utils.Utilities;

class WebDialogCompleteListener implements WebDialog.OnCompleteListener {
    final FaceBookUtils.SendRequestListener owner;

    WebDialogCompleteListener(FaceBookUtils.SendRequestListener o, final Activity activity, final String characterId, final String characterName, final String serverId, final String facebookToken, final FaceBookUtils.IFaceBookListener onCompleted) {
        owner = o;
        this.activity = activity;
        this.characterId = characterId;
        this.characterName = characterName;
        this.serverId = serverId;
        this.facebookToken = facebookToken;
        this.onCompleted = onCompleted;
    }

    private final Activity activity;
    private final String characterId;
    private final String characterName;
    private final String serverId;
    private final String facebookToken;
    private final FaceBookUtils.IFaceBookListener onCompleted;


    @Override
    public void onComplete(Bundle values, FacebookException error) {
        if (values != null) {
            final String request = values.getString("request");

            if (!Utilities.isNullOrEmpty(request)) {
                sendRequestToServer(values, request);
            } else if (onCompleted != null) {
                // No request id: the player closed the dialog without sending.
                onCompleted.onFailed(new FacebookException("No request was sent"));
            }
        } else {
            if (onCompleted != null) onCompleted.onFailed(error);

        }
    }

    /**
     * The request id, character id and server id are appended without encoding; names and tokens
     * are encoded.
     */
    private void sendRequestToServer(final Bundle values, final String request) {
        StringBuilder sb = new StringBuilder(
                "https://transit.service.example/?control=facebook&func=send_request&app=YOUR_APP_ID");
        sb.append("&mobo_access_token=");
        sb.append(Utilities.encodeParam(Preference.getInstance(activity)
                .getMoboToken()));
        sb.append("&game_access_token=");
        sb.append(Utilities.encodeParam(Preference.getInstance(
                activity).getToken()));
        sb.append("&character_id=");
        sb.append(characterId);
        sb.append("&character_name=");
        sb.append(Utilities.encodeParam(characterName));
        sb.append("&server_id=");
        sb.append(serverId);
        sb.append("&fb_access_token=");
        sb.append(Utilities.encodeParam(facebookToken));
        sb.append("&request=");
        sb.append(request);

        // Takes every key except "request" as a recipient, so the bundle must hold only "request"
        // and to[0] through to[n-1]: a bundle of request, to[0] and to[1] has size 3, len 2, so
        // both recipients are sent.
        for (int i = 0, len = values.size() - 1; i < len; ++i) {
            sb.append("&to[");
            sb.append(i);
            sb.append("]=");
            sb.append(values.getString("to[" + i + "]"));
        }
        String url = sb.toString();
        Utilities.sendHttpRequest(url, onCompleted);
    }
}
