/*
 * A get/set record linking one downloaded image's URL to its local file path and its note id. It
 * is neither Serializable nor Parcelable, and no field is checked or given a default.
 */
package com.zendavel.mobile.qnotes3.model;

/**
 * An image downloaded for offline reading: its URL, local path and note.
 */
public class ImageCache {
    private String imageURL;
    private String imagePath;
    private String note_id;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }
}
