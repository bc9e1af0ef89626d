/*
 * Receives the result of postPhoto's upload: a response carrying a graph object reports its "id"
 * property to the listener, any other response reports failure with null, and no listener means
 * the result is dropped.
 */
package vn.me.mesdk.social.facebook;

import com.facebook.Request;
import com.facebook.Response;

class GraphRequestCallback implements Request.Callback {
    private final FaceBookUtils.IFaceBookListener onComplete;
    final  FaceBookUtils.PhotoUploadListener owner;

    GraphRequestCallback(final FaceBookUtils.PhotoUploadListener owner, FaceBookUtils.IFaceBookListener onComplete) {
        this.owner=owner;
        this.onComplete = onComplete;
    }


    @Override
    public void onCompleted(Response response) {
        if (response.getGraphObject() != null) {
            if (onComplete != null)
                onComplete.onSucceed(response.getGraphObject().getProperty("id"));
        } else {
            if (onComplete != null) onComplete.onFailed(null);
        }
    }
}
