// Stand-in for the Facebook SDK's Profile.
package com.facebook;

import android.net.Uri;

import java.io.File;

public class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        String oldId = old == null ? null : old.id;
        String newId = profile == null ? null : profile.id;
        if (oldId == null ? newId != null : !oldId.equals(newId)) {
            ProfileTracker.changed(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Width and height are ignored here, unlike the Facebook SDK, which adds them to the picture
     * address.
     */
    public Uri getProfilePictureUri(int width, int height) {
        for (File album : GraphRequest.albums()) {
            File[] photos = GraphRequest.photos(album);
            if (photos.length > 0) {
                return Uri.parse(GraphRequest.graph() + "/" + GraphRequest.photoId(photos[0]) + "/picture?type=large");
            }
        }
        return Uri.parse(GraphRequest.graph() + "/" + id + "/picture");
    }
}
