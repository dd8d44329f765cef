/*
 * Builds one User from a user JSON object and marks it verified when its id equals
 * Constant.BOT_ID. The user and its id stay in fields until cleanData sets them to null and 0.
 * MessagesParser reuses a single instance for every nested user.
 */
package com.sellafen.catcher.parser;

import com.sellafen.catcher.Constant;
import com.sellafen.catcher.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends BaseParser {
    User user;
    long id;

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {

        String avatarURLSmall, name, avatarURLBig, lastActiveAt, lastSignInAt, description, facebookId;
        int userId, allowedItemsLeft;
        float rating, lat, lng;
        // Invite data and allowedItemsLeft are not read from JSON; every User starts with an empty
        // invite URL and zero counts.
        String invite_url = "";
        int invites_left = 0;
        rating = getFloat(jsonObject, KEY_CALCULATED_RATING);
        userId = getInt(jsonObject, KEY_ID);
        // The int id is widened into the long field that getId returns.
        id = userId;
        avatarURLBig = getString(jsonObject, KEY_AVATAR_URL);
        name = getString(jsonObject, KEY_NAME);
        avatarURLSmall = getString(jsonObject, KEY_THUMB_URL);
        // Both timestamps are read strictly, so a missing key throws JSONException before the User
        // is constructed.
        lastSignInAt = jsonObject.getString(KEY_LAST_SIGN_IN_AT);
        lastActiveAt = jsonObject.getString(KEY_LAST_ACTIVE_AT);
        facebookId = getString(jsonObject, KEY_FACEBOOK_ID);
        lat = getFloat(jsonObject, KEY_LAT);
        lng = getFloat(jsonObject, KEY_LNG);
        description = getString(jsonObject, KEY_DESCRIPTION);
        allowedItemsLeft = 0;

        user = new User(id, facebookId, name, rating, avatarURLBig, avatarURLSmall, lastSignInAt, lastActiveAt, lat, lng, description, allowedItemsLeft, invite_url, invites_left);

        if (userId == Constant.BOT_ID) {
            user.setVerified(1);
        }

    }

    public User getUser() {
        return user;
    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonObject) throws JSONException {

    }

    @Override
    protected void cleanData() {
        user = null;
        id = 0;
    }

    public long getId() {
        return id;
    }
}
