/*
 * Turns a JSON array of category objects into a Category array, one entry per element in the same
 * order. A single JSON object is accepted but produces nothing, and cleanData drops the array so
 * getCategories returns null.
 */
package com.sellafen.catcher.parser;

import com.sellafen.catcher.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser extends BaseParser {
    private static final String POSITION = "position";
    Category[] categories;

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {
    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonArray) throws JSONException {
        // The array is sized and stored before the loop, so a JSONException on a later element
        // leaves trailing null slots.
        categories = new Category[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            long id = jsonObject.getLong(KEY_ID);
            String name = jsonObject.getString(KEY_NAME);
            String createdAt = jsonObject.getString(KEY_CREATED_AT);
            String updateAt = jsonObject.getString(KEY_UPDATED_AT);
            int position = getInt(jsonObject, POSITION);
            String imageUrl = getString(jsonObject, KEY_IMAGE_URL);
            categories[i] = new Category(id, name, createdAt, updateAt, position,imageUrl);
        }
    }

    @Override
    protected void cleanData() {
        categories = null;
    }

    public Category[] getCategories() {
        return categories;
    }
}
