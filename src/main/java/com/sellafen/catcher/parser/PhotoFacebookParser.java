/*
 * Reads a JSON object's "data" array into PhotoFacebook entries built from each element's id and
 * source, and hands them out as an array; array input is ignored.
 */
package com.sellafen.catcher.parser;

import com.sellafen.catcher.model.PhotoFacebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFacebookParser extends BaseParser {
    private List<PhotoFacebook> photos;
    private static final String KEY_DATA = "data";
    private static final String KEY_SOURCE = "source";


    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {

        // getJSONArray throws JSONException when "data" is absent or is not an array, before
        // photos is replaced, so the previous list stays.
        JSONArray jArray = jsonObject.getJSONArray(KEY_DATA);

        photos = new ArrayList<PhotoFacebook>();

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject dataObj = jArray.getJSONObject(i);
            photos.add(new PhotoFacebook(getString(dataObj, KEY_ID), getString(dataObj, KEY_SOURCE)));
        }

    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonObject) throws JSONException {

    }

    @Override
    protected void cleanData() {
        photos = null;
    }

    /**
     * Copies the list into a new array in the same order; it returns an empty array, not null,
     * before a parse or after cleanData.
     */
    public PhotoFacebook[] getPhotoFacebook() {
        PhotoFacebook[] result;
        if (photos == null) {
            result = new PhotoFacebook[0];
        } else {
            result = new PhotoFacebook[photos.size()];
            int i = 0;
            for (PhotoFacebook entity : photos) {
                result[i] = entity;
                i++;
            }
        }
        return result;
    }
}
