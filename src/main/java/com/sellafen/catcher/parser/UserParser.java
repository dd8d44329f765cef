package com.sellafen.catcher.parser;

import com.sellafen.catcher.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one User from a user object; id mirrors the parsed user id so callers can read it through
 * getId.
 */
public class UserParser extends BaseParser {
    User user;
    long id;

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {

        String avatarURLSmall, name, avatarURLBig, lastActiveAt, lastSignInAt, description, facebookId;
        int userId, allowedItemsLeft;
        float rating, lat, lng;
        String invite_url = "";
        int invites_left = 0;
        rating = getFloat(jsonObject, "calculated_rating");
        // Read as int and widened into the long id field, so ids above the int range are not
        // preserved.
        userId = getInt(jsonObject, "id");
        id = userId;
        avatarURLBig = getString(jsonObject, "avatar_url");
        name = getString(jsonObject, "name");
        avatarURLSmall = getString(jsonObject, "thumb_url");
        // Both timestamps use the strict getString, so a user object lacking either field throws
        // instead of defaulting.
        lastSignInAt = jsonObject.getString("last_sign_in_at");
        lastActiveAt = jsonObject.getString("last_active_at");
        facebookId = getString(jsonObject, "facebook_id");
        lat = getFloat(jsonObject, "lat");
        lng = getFloat(jsonObject, "lng");
        description = getString(jsonObject, "description");
        // The allowance and invite fields are not read from JSON; they always start at these fixed
        // defaults.
        allowedItemsLeft = 0;

        user = new User(id, facebookId, name, rating, avatarURLBig, avatarURLSmall, lastSignInAt, lastActiveAt, lat, lng, description, allowedItemsLeft, invite_url, invites_left);

        // The id -1 user is the one MessagesParser treats as the bot, and it is always marked
        // verified.
        if (userId == -1) {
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
