/*
 * Base of the JSON response parsers, with parserJSON and parserJSONArray as the entry points. A
 * null input gives ERROR_JSON; otherwise the content goes to the subclass's parserJSONContent or
 * parserJSONArrayContent. When that throws JSONException, cleanData wipes partial results and the
 * status is worked out from the response's status, error or errors keys; otherwise the result is
 * STATUS_SUCCESSFUL. Lenient getters return defaults for absent or null keys, getContentValues
 * turns models into rows, and getMessageByStatusCode maps a status to resource text.
 */
package com.sellafen.catcher.parser;

import android.content.ContentValues;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.model.Entry;
import com.sellafen.catcher.service.KeyField;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * M is the Entry type whose rows the getContentValues overloads build; the subclasses shown here
 * extend the raw type.
 */
public abstract class BaseParser<M extends Entry> {

	/**
	 * Elements for parser
	 */
	public static final String ERROR = "error";

	public static final String ERRORS = "errors";

	public static final String CODE = "code";

	public static final String DATA = "data";

	public static final String SUCCESS = "success";

	public static final String MESSAGE = "message";


	/**
	 * Different errors handled by parser
	 */
	public static final int STATUS_EXIST_USER = 201;

	public static final int STATUS_SUCCESSFUL = 200;

	public static final int STATUS_203 = 203;

	/**
	 * ERROR_MESSAGE and ERROR_MESSAGE_ARRAY are produced locally by getStatusCode, not read from
	 * the response. They tell parserJSONForErrorMessage which key holds the text.
	 */
	public static final int ERROR_MESSAGE = 800;

	public static final int ERROR_MESSAGE_ARRAY = 801;


	public static final int AUTHENTICATION_NOT_PASSED = 3000;

	public static final int ERROR_IN_PREVIEW = 10000;

	/**
	 * Also returned by getStatus for a null input, and by getStatusCode when none of the status,
	 * error or errors keys can be read.
	 */
	public static final int ERROR_JSON = 1000;

	/**
	 * Elements for parser JSONOBject
	 */
	protected static final String STATUS = "status";

	protected static final String KEY_SUCCESS = "success";

	protected static final String UTF_8 = "UTF-8";

	protected static final String EMPTY = "";

	protected static final String TAG = BaseParser.class.getName();

	/**
	 * ID, KEY_ID and KEY_CONVERSATION_ID all name the same id key, as NAME and KEY_NAME do for
	 * name.
	 */
	protected static final String ID = "id";

	protected static final String KEY_ID = "id";

	protected static final String NAME = "name";

	protected static final String KEY_NAME = "name";

	protected static final String KEY_THUMB_URL = "thumb_url";

	protected static final String KEY_CALCULATED_RATING = "calculated_rating";

	protected static final String KEY_FACEBOOK_ID = "facebook_id";

	protected static final String KEY_LIKE = "like";

	protected static final String KEY_LIKE_ID = "like_id";

	protected static final String KEY_AVATAR_URL = "avatar_url";

	protected static final String KEY_DESCRIPTION = "description";

	protected static final String KEY_LAST_SIGN_IN_AT = "last_sign_in_at";

	protected static final String KEY_LAST_ACTIVE_AT = "last_active_at";

	protected static final String KEY_AUTHORS = "authors";

	protected static final String KEY_CONVERSATION_ID = "id";

	protected static final String KEY_LIKES_COUNT = "likes_count";

	protected static final String KEY_LAT="lat";

	protected static final String KEY_LNG="lng";

	protected static final String  KEY_ALLOWED_ITEMS_LEFT = "allowed_items_left";
	
	protected static final String KEY_CREATED_AT = "created_at";
	
	protected static final String KEY_UPDATED_AT = "updated_at";
	
	protected static final String KEY_PHOTOS = "photos";
	
	protected static final String KEY_CATEGORY_ID = "category_id";
	
	protected static final String KEY_PRICE = "price";
	
	protected static final String KEY_USED = "used";
	
	protected static final String KEY_API_TOKEN = "api_token";
	
	protected static final String KEY_IMAGE_URL = "image_url";
	
	protected static final String KEY_CONFIRMED = "confirmed";
	
	protected static final String KEY_BUYER_ID = "buyer_id";
	
	protected static final String KEY_SELLER_ID = "seller_id";
	
	protected static final String KEY_REJECTED = "rejected";
	
	protected static final String KEY_REJECTED_REASON = "reject_reason";
	
	protected static final String KEY_LAST_MESSAGE = "last_message";
	
	protected static final String KEY_BODY = "body";
	
	protected static final String KEY_ANNOTATION = "annotation";
	
	protected static final String KEY_SELLER = "seller";
	
	protected static final String KEY_BUYER = "buyer";
	
	protected static final String KEY_DECLINED = "declined";
	
	protected static final String KEY_CONVERSATION = "conversation";
	
	protected static final String KEY_APPROVED = "approved";
	
	protected static final String ORIGINAL_URL = "original_url";
	
	protected static final String PREVIEW_URL = "preview_url";
	
	protected static final String VERSIONS = "versions";
	
	protected static final String KEY_MAIN = "main";
	
	protected static final String PROPERTIES = "properties";
	
	protected static final String KEY_PROPETIES = "key";
	
	protected static final String VALUE = "value";
	
	protected static final String IS_SYSTEM = "system";

	/**
	 * String value
	 */
	private static final String MALE = "male";



	/**
	 * getters for returned info from json object
	 * @param object
	 * @param key
	 * @return
	 */
	protected boolean getBoolean(JSONObject object, String key) {
		// A missing key gives false without logging. A value that is present but cannot be read as
		// a boolean logs its stack trace and also gives false.
		boolean result = false;
		if(object.has(key)) {
			try {
				result = object.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * get the status code from server
	 * @param jsonObject
	 * @return
	 */
	private int getStatusCode(JSONObject jsonObject) {
		// Tries the keys in a fixed order. An int status is returned as it is; otherwise a string
		// error gives 800, then an errors array gives 801, and otherwise 1000. For example,
		// {"errors":["x"]} with no status or error yields 801.
		int statusCode = 0;
		try {
			statusCode = jsonObject.getInt(STATUS);
		} catch (JSONException e) {
			try {
				// The error text is discarded here; parserJSONForErrorMessage reads it later when
				// given ERROR_MESSAGE.
				jsonObject.getString(ERROR);
				statusCode = ERROR_MESSAGE;
			} catch (JSONException e1) {
				try {
					jsonObject.getJSONArray(ERRORS);
					statusCode = ERROR_MESSAGE_ARRAY;
				} catch (JSONException e2) {
					statusCode = ERROR_JSON;
				}
			}
		}
		return statusCode;
	}


	/**
	 * Get message status depending of list value
	 * @param status
	 * @return
	 */
	public static String getMessageByStatusCode(int status) {
		String message = null;
		// ERROR_MESSAGE, ERROR_MESSAGE_ARRAY, AUTHENTICATION_NOT_PASSED and any status not listed
		// all fall to the default text.
		switch (status) {
		case STATUS_EXIST_USER:
			message = App.getInstance().getString(R.string.status_201);
			break;

		case STATUS_SUCCESSFUL:
			message = App.getInstance().getString(R.string.status_200);
			break;
			
		case STATUS_203:
			message = App.getInstance().getString(R.string.status_203);
			break;

		case ERROR_JSON:
			message = App.getInstance().getString(R.string.status_error_json);
			break;

		case ERROR_IN_PREVIEW:
			message = App.getInstance().getString(R.string.error_internet_connect);
			break;

		default:
			message = App.getInstance().getString(R.string.status_defaul);
			break;
		}
		return message;
	}

	/**
	 * use on implemented controller
	 * @param jsonObject
	 * @return
	 */
	public String parserJSONForErrorMessage(final JSONObject jsonObject, final int status) {
		// Any status other than 800 or 801 gives an empty string. For errors ["a","b"] the result
		// is a, SPLIT, b, SPLIT, keeping a separator after the last entry; a read failure partway
		// through returns the text gathered so far.
		String result = "";
		if (status == ERROR_MESSAGE) {
			result = getString(jsonObject, ERROR);
		} else if (status == ERROR_MESSAGE_ARRAY) {
			try {
				final JSONArray jsonArray = jsonObject.getJSONArray(ERRORS);
				for (int i = 0; i < jsonArray.length(); i++) {
					result += (jsonArray.getString(i) + KeyField.SPLIT);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			
		}
		return result;
	}

	/**
	 * return one of return constant status
	 * @param jsonObject
	 * @return
	 */
	public int parserJSON(final JSONObject jsonObject) {
		// A parse that succeeds reports STATUS_SUCCESSFUL whatever status the response carries;
		// the status key is only consulted after a JSONException.
		int status = getStatus(jsonObject);
		if (status != ERROR_JSON) {
			try {
				parserJSONContent(jsonObject);
			} catch (JSONException e) {
				// Clearing comes before the status lookup, so the subclass keeps no half-parsed
				// results from this response.
				cleanCashedData();
				e.printStackTrace();
				status = getStatusCode(jsonObject);
			}
		}
		return status;
	}

	/**
	 * parser a JSON array from the response
	 * @param jsonObject the array from request response
	 * @return one of return constant status
	 */
	public int parserJSONArray(final JSONArray jsonObject) {
		int status = getStatus(jsonObject);
		if (status != ERROR_JSON) {
			try {
				parserJSONArrayContent(jsonObject);
			} catch (JSONException e) {
				cleanCashedData();
				e.printStackTrace();
				// The error details are looked for in the first array element; when it is missing
				// or not an object, the answer counts as unreadable JSON.
				JSONObject jsonObjectTemp = jsonObject.optJSONObject(0);
				status = jsonObjectTemp == null ? ERROR_JSON : getStatusCode(jsonObjectTemp);
			}
		}
		return status;
	}

	/**
	 * Only checks for null, so any non-null object or array counts as STATUS_SUCCESSFUL here. A
	 * null input also runs cleanData, which drops results from an earlier parse.
	 */
	public <T> int getStatus(final T jsonObject) {
		int status = STATUS_SUCCESSFUL;
		if (jsonObject == null) {
			cleanCashedData();
			status = ERROR_JSON;
		}
		return status;
	}

	/**
	 * Parser the content of a JSONObject into the subclass data.
	 * @param jsonObject object from the response
	 * @throws JSONException any json exception when parsing of JSONObject
	 */
	protected abstract void parserJSONContent(JSONObject jsonObject) throws JSONException;

	/**
	 * Parser the content of a JSONArray into the subclass data.
	 * @param jsonObject array from the response
	 * @throws JSONException any json exception when parsing of JSONArray
	 */
	protected abstract void parserJSONArrayContent(JSONArray jsonObject) throws JSONException ;

	/**
	 * Clean data if json have an error
	 */
	protected abstract void cleanData();

	public static boolean isMale(final String gender) {
		boolean isMale = true;
		// gender must not be null, because equalsIgnoreCase is called on it. "MALE" or "Male"
		// gives true, and any other text gives false.
		if(gender.equalsIgnoreCase(MALE)) {
			isMale = true;
		} else {
			isMale = false;
		}
		return isMale;
	}

	protected float getFloat(final JSONObject jsonObject, final String key) {
		try {
			// A missing key, a JSON null, or a value that cannot be read as a number all give 0,
			// so callers cannot tell them from a real 0. Only the last case logs a stack trace.
			if (jsonObject.has(key) && !jsonObject.isNull(key)) {
				return (float) jsonObject.getDouble(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	protected int getInt(final JSONObject jsonObject, final String key) {
		try {
			// Same fallback rules as getFloat, with 0 for a missing, null or unreadable value.
			if (jsonObject.has(key) && !jsonObject.isNull(key)) {
				return jsonObject.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	protected long getLong(final JSONObject jsonObject, final String key) {
		try {
			// Same fallback of 0, so an id read through this helper cannot show the difference
			// between an absent id and a real 0.
			if (jsonObject.has(key) && !jsonObject.isNull(key)) {
				return jsonObject.getLong(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}


	/**
	 * Get String value from JSONObject
	 * @param jsonObject object json
	 * @param key string key
	 * @return string value
	 */
	protected String getString(final JSONObject jsonObject, final String key) {
		try {
			// Never returns null: a missing key or a JSON null gives EMPTY, so callers such as
			// AlbumParser build URLs with an empty segment instead of failing.
			if ((jsonObject.has(key)) && (!jsonObject.isNull(key))) {
				return jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return EMPTY;
	}

	public ContentValues[] getContentValues(final M[] model) {
		ContentValues[] valuess = null;
		// A null or empty array gives null rather than an empty array, so callers must check for
		// null. Otherwise row i comes from model[i].
		if (model != null && model.length > 0) {
			valuess = new ContentValues[model.length];
			for (int i = 0; i < model.length; i++) {
				valuess[i] = model[i].getContentValues();
			}
		}
		return valuess;
	}

	public ContentValues[] getContentValues(final Set<M> model) {
		ContentValues[] valuess = null;
		// Rows follow the set's iteration order, and a null or empty set again gives null.
		if (model != null && model.size() > 0) {
			valuess = new ContentValues[model.size()];
			int i = 0;
			for (Iterator<M> iterator = model.iterator(); iterator.hasNext();) {
				valuess[i] = iterator.next().getContentValues();
				i++;
			}
		}
		return valuess;
	}

	public ContentValues[] getContentValues(final List<M> model) {
		ContentValues[] valuess = null;
		// Works like the set overload, with rows in list order.
		if (model != null && model.size() > 0) {
			valuess = new ContentValues[model.size()];
			int i = 0;
			for (Iterator<M> iterator = model.iterator(); iterator.hasNext();) {
				valuess[i] = iterator.next().getContentValues();
				i++;
			}
		}
		return valuess;
	}

	/**
	 * Public entry to the subclass's cleanData, used by getStatus on null input and by both parse
	 * methods after a JSONException.
	 */
	public void cleanCashedData() {
		cleanData();
	}

}
