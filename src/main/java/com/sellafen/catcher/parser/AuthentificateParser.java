/*
 * Reads the authentication response for the signed-in user. It keeps the API token, id, name and
 * thumbnail path in fields and packs the full profile, token included, into a ContentValues row
 * keyed by TableColumnDB columns. Parsing runs through BaseParser.parserJSON, which calls
 * cleanData when a JSONException escapes and so resets every getter to null or 0. The getters only
 * hold this response's data after a parse that finished without an exception.
 */
package com.sellafen.catcher.parser;

import android.content.ContentValues;

import com.sellafen.catcher.api.BaseInfoConnect;
import com.sellafen.catcher.sql.TableColumnDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
		// Only the token is read strictly: a missing api_token throws JSONException before any
		// other field is touched. The remaining keys fall back to 0 or an empty string through the
		// lenient helpers.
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
		// The string from BaseInfoConnect.getDomenInvites() serves as the format pattern, and the
		// invite_url value fills its %s placeholder; a missing invite_url inserts an empty string.
		final String inviteURL = String.format(BaseInfoConnect.getDomenInvites(), getString(jsonObject, INVITE_URL));
		final int inviteLEFT = getInt(jsonObject, INVITE_LEFT);
		
		// The row is rebuilt on each parse. It carries no verified flag, unlike the row from
		// User.getContentValues.
		cvUserProfile = new ContentValues();
		cvUserProfile.put(TableColumnDB.FIELD_USER_ID, currentUserId);
		cvUserProfile.put(TableColumnDB.FIELD_NAME, name);
		cvUserProfile.put(TableColumnDB.FIELD_FACEBOOK_ID, facebookId);
		cvUserProfile.put(TableColumnDB.FIELD_API_TOKEN, apiToken);
		cvUserProfile.put(TableColumnDB.FIELD_RATING, rating);
		cvUserProfile.put(TableColumnDB.FIELD_AVATAR_URL, avatarURL);
		cvUserProfile.put(TableColumnDB.FIELD_THUMB_URL, thumbURL);
		cvUserProfile.put(TableColumnDB.FIELD_LAST_SIGN_IN_AT, lastSignIn);
		cvUserProfile.put(TableColumnDB.FIELD_LATITUDE, lat);
		cvUserProfile.put(TableColumnDB.FIELD_LONGITUDE, lng);
		cvUserProfile.put(TableColumnDB.FIELD_LAST_ACTIVE_AT, lastActiveAt);
		cvUserProfile.put(TableColumnDB.FIELD_DESCRIPTION_USER, description);
		cvUserProfile.put(TableColumnDB.FIELD_ALLOWED_ITEMS_LEFT, allowedItemsLeft);
		cvUserProfile.put(TableColumnDB.FIELD_INVITE_URL, inviteURL);
		cvUserProfile.put(TableColumnDB.FIELD_INVITES_LEFT, inviteLEFT);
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
		// Clears every value the getters expose, so after a failed parse getCvUserProfile,
		// getApiToken, getName and getThumbURL return null and getCurrentUserId returns 0.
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
