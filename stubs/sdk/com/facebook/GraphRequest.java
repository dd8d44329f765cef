// Stand-in for the Facebook SDK's GraphRequest: answers "me" and "<album>/photos" from the folder in -Dfacebook.albums.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;

    private GraphRequest(AccessToken token, String path, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    // The answers always carry just the fields the app asks for.
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answers come from the local album folders, not the Graph API. A missing token or a read
     * error gives null JSON, with no error reported.
     */
    public void executeAsync() {
        new Thread(() -> {
            JSONObject json = null;
            try {
                json = answer();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final GraphResponse response = new GraphResponse(json);
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }).start();
    }

    private JSONObject answer() throws JSONException {
        if (token == null) {
            return null;
        }
        JSONArray data = new JSONArray();
        if (path.equals("me")) {
            for (File album : albums()) {
                File[] photos = photos(album);
                JSONObject item = new JSONObject().put("id", album.getName()).put("name", album.getName())
                        .put("count", photos.length);
                if (photos.length > 0) {
                    item.put("cover_photo", new JSONObject().put("id", photoId(photos[0])));
                }
                data.put(item);
            }
            return new JSONObject().put("albums", new JSONObject().put("data", data));
        }
        if (path.endsWith("/photos")) {
            String albumId = path.substring(0, path.length() - "/photos".length());
            for (File album : albums()) {
                if (album.getName().equals(albumId)) {
                    for (File photo : photos(album)) {
                        data.put(new JSONObject().put("id", photoId(photo)).put("source", "file://" + photo.getAbsolutePath()));
                    }
                }
            }
            return new JSONObject().put("data", data);
        }
        return null;
    }

    static String graph() {
        return System.getProperty("facebook.graph", "https://graph.facebook.com");
    }

    static File[] albums() {
        String root = System.getProperty("facebook.albums");
        return root == null ? new File[0] : sorted(new File(root).listFiles(File::isDirectory));
    }

    static File[] photos(File album) {
        return sorted(album.listFiles(f -> f.isFile() && !f.isHidden()));
    }

    static String photoId(File photo) {
        String name = photo.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static File[] sorted(File[] files) {
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
