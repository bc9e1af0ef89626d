/*
 * Mutable holder for a photo and its caption; each setter returns the same builder so calls chain,
 * and nothing is checked, so either getter may return null.
 */
package vn.me.mesdk.social.facebook;

import android.graphics.Bitmap;

/**
 * The photo and its caption for FaceBookUtils.postPhoto.
 */
public class PhotoParameterBuilder {
    private Bitmap photo;
    private String caption;

    public PhotoParameterBuilder setPhoto(Bitmap photo) {
        this.photo = photo;
        return this;
    }

    public PhotoParameterBuilder setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getCaption() {
        return caption;
    }
}
