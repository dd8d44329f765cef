/*
 * Turns a JSON object holding an albums.data array into Album objects. Only albums whose count is
 * positive are kept, and cover URLs are built from each cover photo id and an access token.
 * setAccessToken must be called before parsing, because the token is read while each URL is
 * formatted. BaseParser.parserJSON drives the parse and calls cleanData on a JSON failure, after
 * which getAlbums returns an empty array.
 */
package com.sellafen.catcher.parser;

import com.sellafen.catcher.model.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumParser extends BaseParser{

	private static final String KEY_ALBUMS = "albums";

	private static final String KEY_DATA = "data";

	private static final String KEY_NAME = "name";

	private static final String KEY_ID = "id";

	private static final String KEY_COVER_PHOTO_ID = "cover_photo";

	private static final String KEY_COUNT = "count";

	private List<Album> albums;

	/**
	 * Both templates are identical, so cover and thumbnail URLs come out the same; the first %s is
	 * the cover photo id, the second the access token. The system property "facebook.graph" gives
	 * another Graph host.
	 */
	private static final String GRAPH = System.getProperty("facebook.graph", "https://graph.facebook.com");
	private static final String COVER_PHOTO_URL = GRAPH + "/%s/picture?type=normal&access_token=%s";
	private static final String COVER_PHOTO_THUMB_URL = GRAPH + "/%s/picture?type=normal&access_token=%s";

	private String accessToken;


	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}



	@Override
	protected void parserJSONContent(JSONObject jsonObject) throws JSONException {
		// A missing albums object or data array throws JSONException before the list is replaced;
		// parserJSON then clears the list through cleanData.
		JSONArray jArray = jsonObject.getJSONObject(KEY_ALBUMS).getJSONArray(KEY_DATA);
		// Each parse starts a fresh list, so albums from an earlier response are dropped.
		albums = new ArrayList<Album>();
		for (int i = 0;  i < jArray.length(); i++) {
			JSONObject dataObj = jArray.getJSONObject(i);
			// A missing or null count reads as 0, so such an album is skipped like an empty one,
			// while an album with a count of 3 is kept.
			final int count = getInt(dataObj, KEY_COUNT); 
			if (count <= 0) {
				continue;
			}
			JSONObject coverObject = null;
			// A missing cover_photo, or one that is not an object, throws and is ignored. That
			// leaves coverObject null and both URLs empty instead of failing the whole album list.
			try {
				coverObject = dataObj.getJSONObject(KEY_COVER_PHOTO_ID);
			} catch (JSONException e) {	}

			String coverUrl;
			String coverThumbUrl;
			if (coverObject == null) {
				coverUrl = EMPTY;
				coverThumbUrl = EMPTY;
			} else {
				// The cover id fills the first %s and the token the second; a missing id becomes
				// an empty string inside the path.
				coverUrl = String.format(COVER_PHOTO_URL, getString(coverObject, KEY_ID), accessToken);
				coverThumbUrl = String.format(COVER_PHOTO_THUMB_URL, getString(coverObject, KEY_ID), accessToken);
			}
			albums.add(new Album(getString(dataObj, KEY_ID), getString(dataObj, KEY_NAME), coverUrl, 
					coverThumbUrl, count));
		}
	}

	@Override
	protected void parserJSONArrayContent(JSONArray jsonObject) throws JSONException {
	}

	@Override
	protected void cleanData() {
		albums = null;
	}

	/**
	 * Copies the list into a new array on each call. Before any parse, or after cleanData, it
	 * returns a zero-length array, never null.
	 */
	public Album[] getAlbums() {
		Album[] result;
		if (albums == null) {
			result = new Album[0];
		} else {
			result = new Album[albums.size()];
			int i = 0;
			for (Album entity : albums ) {
				result[i] = entity;
				i++;
			}
		}

		return result;
	}

	

}
