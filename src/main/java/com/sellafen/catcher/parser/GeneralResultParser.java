/*
 * Reads the boolean success flag from a JSON object into response, and ignores arrays. When the
 * key is absent the field keeps its prior value, which is false after cleanData.
 */
package com.sellafen.catcher.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralResultParser extends BaseParser {
    private boolean response;

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has(KEY_SUCCESS))
            response = jsonObject.getBoolean(KEY_SUCCESS);
    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonArray) throws JSONException {
    }

    @Override
    protected void cleanData() {
        response = false;
    }

    public boolean getResponse() {
        return response;
    }
}
