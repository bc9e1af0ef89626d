package vn.me.mesdk.social.facebook;

import com.facebook.Request;
import com.facebook.Session;

/**
 * FaceBookUtils.postPhoto's listener: with the token in hand, uploads the photo and its caption
 * through the active session.
 */
class FaceBookUtils$6 implements FaceBookUtils.IFaceBookListener {
    private final PhotoParameterBuilder photoParameterBuilder;
    private final FaceBookUtils.IFaceBookListener onComplete;

    FaceBookUtils$6(PhotoParameterBuilder photoParameterBuilder, FaceBookUtils.IFaceBookListener onComplete) {
        this.photoParameterBuilder = photoParameterBuilder;
        this.onComplete = onComplete;
    }

    @Override
    public void onSucceed(Object data) {
        Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), photoParameterBuilder.getPhoto(), new GraphRequestCallback(this, onComplete));
        request.getParameters().putString("message", photoParameterBuilder.getCaption());
        request.executeAsync();
    }

    @Override
    public void onFailed(Object e) {
        if (onComplete != null) onComplete.onFailed(e);
    }
}
