package com.sellafen.catcher.parser;

import android.content.ContentValues;

import com.sellafen.catcher.api.BaseInfoConnect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the sign-in response: keeps the API token and user id and builds a profile row for the
 * user table.
 */
public class AuthentificateParser extends BaseParser{
	
	private String apiToken;
	
	private static final String KEY_API_TOKEN = "api_token";
	
	private static final String INVITE_LEFT = "invites_left";
	
	private static final String INVITE_URL = "invite_url";
	
	private ContentValues cvUserProfile;
	
	private long currentUserId;
	
	private String name;
	
	private String thumbURL;
	
	@Override
	protected void parserJSONContent(JSONObject jsonObject) throws JSONException {
		// Uses getString directly so a missing token throws and fails the whole parse, unlike the
		// lenient getters below.
		apiToken = jsonObject.getString(KEY_API_TOKEN);
		currentUserId = getLong(jsonObject, KEY_ID);
		final float rating = getFloat(jsonObject, KEY_CALCULATED_RATING);
		final String avatarURL = getString(jsonObject, KEY_AVATAR_URL);
		name = getString(jsonObject, KEY_NAME);
		thumbURL = getString(jsonObject, KEY_THUMB_URL);
		final String lastSignIn = getString(jsonObject, KEY_LAST_SIGN_IN_AT);
		final String lastActiveAt = getString(jsonObject, KEY_LAST_ACTIVE_AT);
		final String facebookId = getString(jsonObject, KEY_FACEBOOK_ID);
		final String description = getString(jsonObject, KEY_DESCRIPTION);
		final float lat = getFloat(jsonObject, KEY_LAT);
		final float lng = getFloat(jsonObject, KEY_LNG);
		final int allowedItemsLeft = getInt(jsonObject, KEY_ALLOWED_ITEMS_LEFT);
		// The domain value is a format pattern; the server's invite_url replaces its %s, and a
		// missing one gives "".
		final String inviteURL = String.format(BaseInfoConnect.getDomenInvites(), getString(jsonObject, INVITE_URL));
		final int inviteLEFT = getInt(jsonObject, INVITE_LEFT);
		
		// Keys match the user table columns; the row also stores apiToken, which User's own row
		// does not.
		cvUserProfile = new ContentValues();
		cvUserProfile.put("userId", currentUserId);
		cvUserProfile.put("name", name);
		cvUserProfile.put("facebookId", facebookId);
		cvUserProfile.put("apiToken", apiToken);
		cvUserProfile.put("rating", rating);
		cvUserProfile.put("avatarUrl", avatarURL);
		cvUserProfile.put("thumbUrl", thumbURL);
		cvUserProfile.put("lastSignInAt", lastSignIn);
		cvUserProfile.put("latitude", lat);
		cvUserProfile.put("longitude", lng);
		cvUserProfile.put("lastActiveAt", lastActiveAt);
		cvUserProfile.put("descriptionUser", description);
		cvUserProfile.put("allowedItemsLeft", allowedItemsLeft);
		cvUserProfile.put("inviteUrl", inviteURL);
		cvUserProfile.put("inviteLeft", inviteLEFT);
	}

	public String getApiToken() {
		return apiToken;
	}
	
	public String getName() {
		return name;
	}
	
	public String getThumbURL() {
		return thumbURL;
	}
	
	public long getCurrentUserId() {
		return currentUserId;
	}
	
	@Override
	protected void parserJSONArrayContent(JSONArray jsonObject) throws JSONException {
	}
	
	@Override
	protected void cleanData() {
		name = null;
		thumbURL = null;
		cvUserProfile = null;
		apiToken = null;
		currentUserId = 0;
	}
	
	public ContentValues getCvUserProfile() {
		return cvUserProfile;
	}
	
}
