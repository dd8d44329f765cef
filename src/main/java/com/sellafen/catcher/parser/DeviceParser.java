/*
 * Collects the device_id string of each element of a JSON array into devicesTokens, in array
 * order. Object input is ignored and cleanData resets the result to null.
 */
package com.sellafen.catcher.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParser extends BaseParser {
    private final static String KEY_DEVICE_ID = "device_id";
    private final static String KEY_TOKEN = "token";

    private String[] devicesTokens;

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonArray) throws JSONException {
        devicesTokens = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // org.json's getString throws JSONException when an element lacks this key, which
            // aborts the rest of the array.
            devicesTokens[i] = jsonObject.getString(KEY_DEVICE_ID);
        }
    }

    @Override
    protected void cleanData() {
        devicesTokens = null;
    }

    public String[] getDevicesTokens() {
        return devicesTokens;
    }
}
