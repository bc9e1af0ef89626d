/*
 * Wraps the Facebook SDK Session for login, access tokens and publishing. Most public actions go
 * through getAccessToken: if the active session is open it gives the listener an Object[] of
 * {access token, activity} at once; otherwise it hands the listener to LoginActivity through a
 * static field and starts that activity. Actions holding a token either call the transit server
 * with tokens from Preference (storing the Facebook token, posting to the wall, forwarding request
 * results) or use the SDK directly (photo upload, requests dialog). The static statusCallback and
 * permissions list are shared by every login attempt, and onActivityResult must be forwarded so
 * the session can finish a login.
 */
package vn.me.mesdk.social.facebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import vn.me.mesdk.LoginActivity;
import vn.me.mesdk.Preference;
import vn.me.mesdk.gui.WebDialog;
import vn.me.mesdk.utils.Utilities;

public class FaceBookUtils {

    private static String TAG = "FaceBookUtils";

    /**
     * Replaced on every doLogin, so only the latest caller's listener hears status changes;
     * openActiveSession also opens with this field rather than its parameter.
     */
    private static SessionStatusCallback statusCallback = null;
    /**
     * Filled once when the class loads and sent with every openForPublish as publish permissions.
     */
    private static final List<String> permissions = new ArrayList<String>();

    static {
        permissions.add("publish_stream");
        permissions.add("create_note");
        permissions.add("photo_upload");
        permissions.add("publish_actions");
        permissions.add("share_item");
        permissions.add("status_update");
        permissions.add("user_friends");
        permissions.add("user_likes");
        permissions.add("video_upload");
    }

    public interface IFaceBookListener {
        public void onSucceed(Object data);
        public void onFailed(Object exception);
    }

    /**
     * The listener is held in a static field of LoginActivity, so a second call before the first
     * completes overwrites it; extra "type" is 1.
     */
    private static void login(Activity activity, IFaceBookListener onCompleted) {
        LoginActivity.onLoginFacebookOk = onCompleted;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    public static void doLogin(final Activity activity, final IFaceBookListener onCompleted) {
        statusCallback = new SessionStatusCallback(onCompleted);
        Session session = Session.getActiveSession();
        if (session != null) {
            if (session.isOpened()) {
                Log.d(TAG, "session.isOpened()");
                // Passes the bare token string, unlike getAccessToken, which passes an Object[] of
                // {token, activity}.
                if (onCompleted != null) onCompleted.onSucceed(session.getAccessToken());
            } else if (!session.isOpened() && !session.isClosed()) {
                Log.d(TAG, "!session.isOpened() && !session.isClosed()");
                // A created but unopened session is opened in place, through web login rather than
                // the Facebook app, with the publish permissions.
                session.openForPublish(new Session.OpenRequest(activity)
                        .setCallback(statusCallback)
                        .setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
                        .setPermissions(permissions));
            } else {
                // A closed session can't be reopened, so a new one is built.
                Log.d(TAG, "session != null openActiveSession(activity, statusCallback);");
                openActiveSession(activity, statusCallback);
            }
        } else {
            Log.d(TAG, "session == null openActiveSession(activity, statusCallback);");
            openActiveSession(activity, statusCallback);
        }
    }


    private static void openActiveSession(Activity context, SessionStatusCallback callback) {
        try {
            Session session = new Session.Builder(context).build();
            Log.d(TAG, "openActiveSession: Built");
            if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
            }
            // Made active before opening, because SessionStatusCallback.call reads
            // getActiveSession rather than its session argument.
            Session.setActiveSession(session);
            session.openForPublish(new Session.OpenRequest(context)
                    .setCallback(statusCallback)
                    .setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
                    .setPermissions(permissions));
            Log.d(TAG, "openActiveSession: Go out this function.");
        }catch (Exception e) {
            e.printStackTrace();
            // Build or open failures reach the caller as the raw exception.
            if (callback.onComplete != null) callback.onComplete.onFailed(e);
        }
    }

    public static void getAccessToken(Activity activity, IFaceBookListener onCompleted) {
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            if (onCompleted != null) onCompleted.onSucceed(new Object[]{Session.getActiveSession().getAccessToken(), activity});
        } else {
            login(activity, onCompleted);
        }
    }

    public static void storeFacebookAccessToken(final Activity activity, final String characterName, final String characterID, final String serverName, final IFaceBookListener onCompleted) {
        getAccessToken(activity, new IFaceBookListener() {
            @Override
            public void onSucceed(Object data) {
                String facebookToken = (String) ((Object[]) data)[0];
                doStoreFacebookAccessToken(activity, facebookToken, characterName, characterID, serverName, onCompleted);
            }

            @Override
            public void onFailed(Object data) {
                // Expects the failure value as an Object[] with the Exception at index 0; other
                // shapes throw ClassCastException here.
                Exception e = (Exception) ((Object[]) data)[0];
                if (onCompleted != null) onCompleted.onFailed(e);
            }
        });
    }

    /**
     * The token parameter is the MD5 of moboToken, gameToken, characterName, characterID,
     * server_id and facebookToken joined in that order, using the raw unencoded values, so the
     * server must join them the same way.
     */
    private static void doStoreFacebookAccessToken(Activity activity, String facebookToken, String characterName, String characterID, String server_id, final IFaceBookListener onCompleted) {
        String gameToken = Preference.getInstance(activity).getToken();
        String moboToken = Preference.getInstance(activity).getMoboToken();
        String md5String = moboToken + gameToken + characterName + characterID + server_id + facebookToken;
        StringBuilder sb = new StringBuilder("https://transit.service.example/?control=push&func=store_fb_access_token&app=YOUR_APP_ID");
        sb.append("&mobo_access_token=");
        sb.append(Utilities.encodeParam(moboToken));
        sb.append("&game_access_token=");
        sb.append(Utilities.encodeParam(gameToken));
        sb.append("&character_name=");
        sb.append(Utilities.encodeParam(characterName));
        sb.append("&character_id=");
        // The character and server ids are appended without encoding.
        sb.append(characterID);
        sb.append("&server_id=");
        sb.append(server_id);
        sb.append("&fb_access_token=");
        sb.append(Utilities.encodeParam(facebookToken));
        sb.append("&token=");
        sb.append(Utilities.md5(md5String));
        String url = sb.toString();

        Utilities.sendHttpRequest(url, onCompleted);
    }

    /**
     * Needs an active session; asks for the single permission as a publish permission only when
     * the session lacks it.
     */
    public static void requestPermission(Activity activity, String permission) {
        List<String> permissionsIssued = Session.getActiveSession().getPermissions();
        if (!isSubsetOf(permission, permissionsIssued)) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, Arrays.asList(permission));
            Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    // Check the list of permissions
    public static boolean isSubsetOf(String subset, Collection<String> superset) {
        return superset.contains(subset);
    }

    public static boolean isLoggedIn() {
        return (Session.getActiveSession() != null && Session.getActiveSession().isOpened());
    }

    /**
     * Only an open session is closed and cleared; otherwise the listener is never called.
     */
    public static void logout(IFaceBookListener onComplete) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.closeAndClearTokenInformation();
            if (onComplete != null) onComplete.onSucceed(null);
        }
    }

    /**
     * Forwards session state changes from openForPublish to one listener.
     */
    private static class SessionStatusCallback implements Session.StatusCallback {
        public IFaceBookListener onComplete;

        public SessionStatusCallback(IFaceBookListener onComplete) {
            this.onComplete = onComplete;
        }

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Any callback while the active session is open reports success with its token,
            // whatever state is passed in.
            if (Session.getActiveSession().isOpened()) {
                if (onComplete != null)
                    onComplete.onSucceed(Session.getActiveSession().getAccessToken());
            } else {
                // Failure is reported only with an exception and a state other than OPENING, so
                // intermediate calls while opening stay silent.
                if (onComplete != null && exception != null && state != SessionState.OPENING) {
                    onComplete.onFailed(exception);
                }
            }
        }
    }


    /**
     * Both outcomes show the page; on success the token is first stored with no listener, so that
     * result is dropped.
     */
    public static void likePage(final Activity activity, final String pageID, final String characterName, final String characterID, final String serverName) {
        getAccessToken(activity, new IFaceBookListener() {
            @Override
            public void onSucceed(Object data) {
                String facebookToken = (String) ((Object[]) data)[0];
                final Activity currentActivity = (Activity) ((Object[]) data)[1];

                //NOTE: store token
                doStoreFacebookAccessToken(currentActivity, facebookToken, characterName, characterID, serverName, null);

                // When the listener received a different activity than the caller's, that activity
                // is finished once the dialog is dismissed.
                doLikePage(currentActivity, pageID, characterName, characterID, serverName, currentActivity != activity);
            }

            @Override
            public void onFailed(Object data) {
                // Expects the failure value as an Object[] with the activity at index 1.
                Activity currentActivity = (Activity) ((Object[]) data)[1];

                doLikePage(currentActivity, pageID, characterName, characterID, serverName, currentActivity != activity);
            }
        });
    }


    private static void doLikePage(final Activity activity, String pageID, String characterName, String characterID, String serverName, final boolean isFinishCurrentActivity) {
        String url = "http://touch.facebook.com/pages/x/" + pageID;

        final WebDialog dialog = new WebDialog(activity);
        dialog.setURL(url);
        if (isFinishCurrentActivity) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        // Shown on the UI thread because the listener may run on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }


    public static void postWall(final Activity activity, final String characterName, final String characterID, final String server_id, final IFaceBookListener onCompleted) {
        getAccessToken(activity, new IFaceBookListener() {
            @Override
            public void onSucceed(Object data) {
                String facebookToken = (String) ((Object[]) data)[0];

                //NOTE: store token
                doStoreFacebookAccessToken(activity, facebookToken, characterName, characterID, server_id, null);

                // This token parameter is the MD5 of the character name alone.
                String md5String = Utilities.md5(characterName);
                StringBuilder sb = new StringBuilder("http://transit.service.example/?control=facebook&func=post_to_wall&app=YOUR_APP_ID");
                sb.append("&character_name=");
                sb.append(Utilities.encodeParam(characterName));
                sb.append("&token=");
                sb.append(md5String);
                String url = sb.toString();
                Utilities.sendHttpRequest(url, onCompleted);
            }

            @Override
            public void onFailed(Object e) {
                if (onCompleted != null) onCompleted.onFailed(e);
            }
        });
    }


    public static void postPhoto(Activity activity, final PhotoParameterBuilder photoParameterBuilder, final IFaceBookListener onComplete) {
        getAccessToken(activity, new PhotoUploadListener(photoParameterBuilder, onComplete));
    }

    /**
     * postPhoto's listener: with the token in hand, uploads the photo and its caption through the
     * active session.
     */
    static class PhotoUploadListener implements IFaceBookListener {
        private final PhotoParameterBuilder photoParameterBuilder;
        private final IFaceBookListener onComplete;

        PhotoUploadListener(PhotoParameterBuilder photoParameterBuilder, IFaceBookListener onComplete) {
            this.photoParameterBuilder = photoParameterBuilder;
            this.onComplete = onComplete;
        }

        @Override
        public void onSucceed(Object data) {
            // The token in data is not used; the upload goes through the active session, and its
            // result reaches onComplete through GraphRequestCallback.
            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), photoParameterBuilder.getPhoto(), new GraphRequestCallback(this, onComplete));
            request.getParameters().putString("message", photoParameterBuilder.getCaption());
            request.executeAsync();
        }

        @Override
        public void onFailed(Object e) {
            if (onComplete != null) onComplete.onFailed(e);
        }
    }


    /**
     * Call from the host activity's onActivityResult so a login can complete; the active session
     * must not be null.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }


    public static void sendRequest(Activity activity, final String character_id, final String character_name, final String server_id, String title, String message, final IFaceBookListener onCompleted) {

        getAccessToken(activity, new SendRequestListener(message, title, onCompleted, character_id, character_name, server_id));

    }

    /**
     * sendRequest's listener: with {token, activity} in hand, shows Facebook's requests dialog; its
     * result goes to the server through WebDialogCompleteListener.
     */
    static class SendRequestListener implements IFaceBookListener {
        private final String message;
        private final String title;
        private final IFaceBookListener onCompleted;
        private final String characterId;
        private final String characterName;
        private final String serverId;

        SendRequestListener(String message, String title, IFaceBookListener onCompleted, String characterId, String characterName, String serverId) {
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
            // When the dialog closes, WebDialogCompleteListener receives the result with the token
            // and the caller's listener.
            new com.facebook.widget.WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                    .setOnCompleteListener(new WebDialogCompleteListener(this, activity, characterId, characterName, serverId, facebookToken, onCompleted))
                    .build().show();
        }

        @Override
        public void onFailed(Object e) {
            if (onCompleted != null) onCompleted.onFailed(e);
        }
    }
}
