package com.sellafen.catcher.model;

import android.content.ContentValues;

/**
 * One photo of a Facebook album; like Album it is a plain value holder that is never stored.
 */
public class PhotoFacebook extends Entry {

    private String id;
    private String photoUrl;

    public PhotoFacebook(String id, String photoUrl) {
        this.id = id;
        this.photoUrl = photoUrl;
    }

    /**
     * Neither override gives values or entry text, so this holder only carries an id and a URL for
     * display.
     */
    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String toStringEntry() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
