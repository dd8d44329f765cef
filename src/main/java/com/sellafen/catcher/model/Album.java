/*
 * Holds one album record: the constructor sets an id, a name, two cover URLs and a count, and only
 * getters read them back.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

public class Album extends Entry {

    private String name;
    private String id;
    private String coverPhotoUrl;
    private String coverThumbUrl;
    /**
     * The count is stored as given, and nothing checks it for a negative value.
     */
    private int count;

    /**
     * The argument order puts id before name, which differs from the order of the field
     * declarations.
     */
    public Album(String id, String name, String coverPhotoUrl, String coverThumbUrl, int count) {
        this.id = id;
        this.name = name;
        this.coverPhotoUrl = coverPhotoUrl;
        this.coverThumbUrl = coverThumbUrl;
        this.count = count;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String toStringEntry() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public String getCoverThumbUrl() {
        return coverThumbUrl;
    }

    public int getCount() {
        return count;
    }
}
