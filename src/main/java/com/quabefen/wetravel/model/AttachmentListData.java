package com.quabefen.wetravel.model;

import android.graphics.Bitmap;

/**
 * A photo picked for a place (kept on the device only). imageID is the content URI as text, or
 * "" for a camera or reloaded image.
 */
public class AttachmentListData {

    private String imageName;
    private String imageID;
    private Bitmap imgBitmap;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }
}
