/*
 * Wraps the private preferences file "setting" in a lazily created singleton with typed getters
 * and setters for search filters (distance, price bounds, category, item state, location), stored
 * credentials, the push registration id, version codes and one-shot first-time flags. Every write
 * goes through apply, so it is saved asynchronously. Both the constructor and the DEFAULT_DISTANCE
 * initialiser read from App.getInstance(), so the first use must come after App.onCreate.
 * deletePref removes the filter and credential keys, while the flags and version keys stay.
 */
package com.sellafen.catcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.utils.MyLocationListener;

public class AppPreferences {
	private static final String	FACEBOOK_API_TOKEN			= "facebookApiToken";
	private static final String	SETTING_STATE_NEW			= "isStateNew";
	private static final String	SETTING_STATE_USED			= "isStateUsed";
	private static final String	USER_PSW					= "userPSW";
	private static final String	USER_EMAIL					= "userEmail";
	private static final String	FIRST_START					= "firstStart";
	private static final String	FIRST_SWIPE_LIKE			= "firstSwipeLike";
	private static final String	FIRST_SWIPE_DISLIKE			= "firstSwipeDislike";
	private static final String	FIRST_PRESS_LIKE			= "firstPressLike";
	private static final String	FIRST_PRESS_DISLIKE			= "firstPressDislike";
	private static final String	PREVIOUS_VERSION			= "previuosVersion";
	private static final String	SETTING_PRICE_MIN			= "settingPriceMin";
	private static final String	SETTING_PRICE_MAX			= "settingPriceMax";
	private static final String	KEY_SETTING					= "setting";
	/**
	 * Same key string as FIRST_START, so isFirstStartApp, changeStatusFirstStart and getFirstStart
	 * share one stored flag; once getFirstStart has run, isFirstStartApp returns false.
	 */
	private static final String	KEY_FIRST_START_APP			= "firstStart";
	private static final String	FIRST_START_LOCATION		= "firstStartLocation";
	private static final String	SETTING_CATEGORY_FILTER		= "setCategoryFilter";
	private static final String	SETTING_DEVICE_LOCATION		= "setDeviceLocation";
	private static final String	SETTING_OFFSET				= "setOffset";
	private static final String	SETTING_LONGITUDE			= "setLongitude";
	private static final String	SETTING_LATITUDE			= "setLatitude";
	private static final String	PROPERTY_APP_VERSION		= "appVersion";
	private static final String	PROPERTY_TOKEN_FACEBOOK		= "tokenFaceBook";
	private static final String	KEY_REG_ID					= "regID";
	private static final String	SETTING_DISTANCE			= "setDistance";
	private static final int	DEFAULT_SIZE_TEXT			= 18;
	private static final int	DEFAUL_BRIDHTNESS			= 50;
	/**
	 * Read once when the class loads, from the default_distance_km integer resource, and widened
	 * to float.
	 */
	private static final float	DEFAULT_DISTANCE			= App.getInstance().getResources().getInteger(R.integer.default_distance_km);

	private static AppPreferences appPreferences = null;
	private SharedPreferences sharedPreferences = null;

	/**
	 * Created on the first call; later calls return that same object.
	 */
	public static AppPreferences getInstance() {
		if (appPreferences == null) {
			appPreferences = new AppPreferences();
		}
		return appPreferences;
	}

	public int getAppVersion() {
		// Integer.MIN_VALUE means no version was ever stored, and no real versionCode takes that
		// value.
		return this.sharedPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	}

	public void updateAppVersion() {
		SharedPreferences.Editor ed = this.sharedPreferences.edit();
		// Stores the installed package's versionCode as App.getAppVersion reports it.
		ed.putInt(PROPERTY_APP_VERSION, App.getInstance().getAppVersion());
		ed.apply();
	}

	public String getPushRegId() {
		// Null until setPushRegId has stored an id.
		return this.sharedPreferences.getString(KEY_REG_ID, null);
	}

	public void setPushRegId(String id) {
		SharedPreferences.Editor ed = this.sharedPreferences.edit();
		ed.putString(KEY_REG_ID, id);
		ed.apply();
	}

	private AppPreferences() {
		this.sharedPreferences = App.getInstance().getSharedPreferences(KEY_SETTING, Context.MODE_PRIVATE);
	}

	public void changeStatusFirstStart() {
		SharedPreferences.Editor ed = this.sharedPreferences.edit();
		ed.putBoolean(KEY_FIRST_START_APP, false);
		ed.apply();
	}

	public boolean isFirstStartApp() {
		return this.sharedPreferences.getBoolean(KEY_FIRST_START_APP, true);
	}

	public float getSettingsDistance() {
		return this.sharedPreferences.getFloat(SETTING_DISTANCE, DEFAULT_DISTANCE);
	}

	public void setSettingsDistance(float newDistance) {
		this.sharedPreferences.edit().putFloat(SETTING_DISTANCE, newDistance).apply();
	}

	public void setSettingsLocationParameter(boolean isSettingDeviceLocation) {
		this.sharedPreferences.edit().putBoolean(SETTING_DEVICE_LOCATION, isSettingDeviceLocation).apply();
	}

	public boolean getSettingsLocationParameter() {
		return this.sharedPreferences.getBoolean(SETTING_DEVICE_LOCATION, true);
	}

	public void setSettingsCategoryFilter(String param) {
		this.sharedPreferences.edit().putString(SETTING_CATEGORY_FILTER, param).apply();
	}

	public String getSettingsCategoryFilter() {
		// When nothing is stored, the default is DataHolder's current category id string; Java
		// evaluates that argument on every call, even when a saved value exists.
		return this.sharedPreferences.getString(SETTING_CATEGORY_FILTER, DataHolder.getInstance().getCategoryIdAsString());
	}

	public void setSettingsIsStateUsed(boolean isUsed) {
		this.sharedPreferences.edit().putBoolean(SETTING_STATE_USED, isUsed).apply();
	}

	public boolean getSettingsIsStateUsed() {
		return this.sharedPreferences.getBoolean(SETTING_STATE_USED, true);
	}

	public void setSettingsLatitude(float latitude) {
		this.sharedPreferences.edit().putFloat(SETTING_LATITUDE, latitude).apply();
	}

	public void setSettingsLongitude(float longitude) {
		this.sharedPreferences.edit().putFloat(SETTING_LONGITUDE, longitude).apply();
	}

	/**
	 * In device-location mode (the default) this takes the current fix from MyLocationListener and
	 * also saves it as the manual latitude and longitude; otherwise it returns the saved pair, or
	 * 0, 0 if none was ever saved. The result is {latitude, longitude}, narrowed from double to
	 * float.
	 */
	public float[] getLatitudeLongitude() {
		float latitude;
		float longitude;
		boolean isDeviceLocation = this.sharedPreferences.getBoolean(SETTING_DEVICE_LOCATION, true);
		if (isDeviceLocation) {
			Location location = MyLocationListener.getInstance().getLocation();
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			setSettingsLatitude(latitude);
			setSettingsLongitude(longitude);
		} else {
			latitude = this.sharedPreferences.getFloat(SETTING_LATITUDE, 0);
			longitude = this.sharedPreferences.getFloat(SETTING_LONGITUDE, 0);
		}

		return new float[]{latitude, longitude};
	}

	public void setSettingsIsStateNew(boolean isNew) {
		this.sharedPreferences.edit().putBoolean(SETTING_STATE_NEW, isNew).apply();
	}

	public boolean getSettingsIsStateNew() {
		return this.sharedPreferences.getBoolean(SETTING_STATE_NEW, true);
	}

	/**
	 * The flag is consumed on read: the first call ever returns true and writes false, so every
	 * later call returns false. The four swipe and press methods below, and getFirstStartLocation,
	 * work the same way, each with its own key.
	 */
	public boolean getFirstStart() {
		boolean answer = this.sharedPreferences.getBoolean(FIRST_START, true);
		if (answer) {
			this.sharedPreferences.edit().putBoolean(FIRST_START, false).apply();
		}
		return answer;
	}

	public boolean isFirstSwipeLike() {
		boolean answer = this.sharedPreferences.getBoolean(FIRST_SWIPE_LIKE, true);
		if (answer) {
			this.sharedPreferences.edit().putBoolean(FIRST_SWIPE_LIKE, false).apply();
		}
		return answer;
	}

	public boolean isFirstSwipeDisLike() {
		boolean answer = this.sharedPreferences.getBoolean(FIRST_SWIPE_DISLIKE, true);
		if (answer) {
			this.sharedPreferences.edit().putBoolean(FIRST_SWIPE_DISLIKE, false).apply();
		}
		return answer;
	}

	public boolean isFirstPressLike() {
		boolean answer = this.sharedPreferences.getBoolean(FIRST_PRESS_LIKE, true);
		if (answer) {
			this.sharedPreferences.edit().putBoolean(FIRST_PRESS_LIKE, false).apply();
		}
		return answer;
	}

	public boolean isFirstPressDisLike() {
		boolean answer = this.sharedPreferences.getBoolean(FIRST_PRESS_DISLIKE, true);
		if (answer) {
			this.sharedPreferences.edit().putBoolean(FIRST_PRESS_DISLIKE, false).apply();
		}
		return answer;
	}

	/**
	 * Starts at 1 when unset or after setSettingsOffSetReset.
	 */
	public int getSettingsOffSet() {
		return this.sharedPreferences.getInt(SETTING_OFFSET, 1);
	}

	public void setSettingsOffSetReset() {
		this.sharedPreferences.edit().putInt(SETTING_OFFSET, 1).apply();
	}

	/**
	 * Read and then increment, e.g. unset reads as 1, so 2 is stored.
	 */
	public void setSettingsOffSetIncrease() {
		int temp = getSettingsOffSet();
		this.sharedPreferences.edit().putInt(SETTING_OFFSET, ++temp).apply();
	}

	/**
	 * A stored 0 counts as unset. In that case this stores this class's getAppVersion value and
	 * returns it; e.g. with appVersion 12 saved, 12 is stored and returned. If appVersion was
	 * never saved, Integer.MIN_VALUE is stored.
	 */
	public int getPreviousVersion() {
		int currentApp = this.sharedPreferences.getInt(PREVIOUS_VERSION, 0);
		if (currentApp == 0) {
			setPreviousVersion();
			return getAppVersion();
		}
		return currentApp;
	}

	public void setPreviousVersion() {
		this.sharedPreferences.edit().putInt(PREVIOUS_VERSION, getAppVersion()).apply();
	}

	public void setUserPSW(String password) {
		this.sharedPreferences.edit().putString(USER_PSW, password).apply();
	}

	/**
	 * Calls getPreviousVersion first so that a previous version is recorded before the settings
	 * are removed. Each key is removed through its own editor and apply. The push id, the app
	 * version and the first-time flags are kept.
	 */
	public void deletePref() {
		getPreviousVersion();
		this.sharedPreferences.edit().remove(USER_PSW).apply();
		this.sharedPreferences.edit().remove(USER_EMAIL).apply();
		this.sharedPreferences.edit().remove(SETTING_OFFSET).apply();
		this.sharedPreferences.edit().remove(SETTING_LONGITUDE).apply();
		this.sharedPreferences.edit().remove(SETTING_LATITUDE).apply();
		this.sharedPreferences.edit().remove(SETTING_DISTANCE).apply();
		this.sharedPreferences.edit().remove(SETTING_DEVICE_LOCATION).apply();
		this.sharedPreferences.edit().remove(SETTING_CATEGORY_FILTER).apply();
		this.sharedPreferences.edit().remove(SETTING_STATE_USED).apply();
		this.sharedPreferences.edit().remove(SETTING_STATE_NEW).apply();
		this.sharedPreferences.edit().remove(SETTING_PRICE_MAX).apply();
		this.sharedPreferences.edit().remove(SETTING_PRICE_MIN).apply();
		this.sharedPreferences.edit().remove(FACEBOOK_API_TOKEN).apply();
	}

	public String getPSW() {
		// The empty string when no password is stored; getUserEmail does the same.
		return this.sharedPreferences.getString(USER_PSW, "");
	}

	public String getUserEmail() {
		return this.sharedPreferences.getString(USER_EMAIL, "");
	}

	public void setUserEmail(String email) {
		this.sharedPreferences.edit().putString(USER_EMAIL, email).apply();
	}

	public boolean getFirstStartLocation() {
		boolean answer = this.sharedPreferences.getBoolean(FIRST_START_LOCATION, true);
		if (answer) {
			this.sharedPreferences.edit().putBoolean(FIRST_START_LOCATION, false).apply();
		}
		return answer;
	}

	/**
	 * 0 stands for "no bound". The clean methods write 0 rather than removing the key, so a read
	 * gives 0 in both cases.
	 */
	public int getSettingsPriceMin() {
		return this.sharedPreferences.getInt(SETTING_PRICE_MIN, 0);
	}

	public void setSettingsPriceMin(int param) {
		this.sharedPreferences.edit().putInt(SETTING_PRICE_MIN, param).apply();
	}

	public int getSettingsPriceMax() {
		return this.sharedPreferences.getInt(SETTING_PRICE_MAX, 0);
	}

	public void setSettingsPriceMax(int param) {
		this.sharedPreferences.edit().putInt(SETTING_PRICE_MAX, param).apply();
	}

	public void cleanSettingsPriceMax() {
		setSettingsPriceMax(0);
	}

	public void cleanSettingsPriceMin() {
		setSettingsPriceMin(0);
	}

}
