/*
 * Holds the running Application in a static field so other classes can reach a Context, default
 * shared preferences and a main-thread Handler through getInstance. onCreate sets that field, the
 * Handler and the preferences, then starts the Flurry, Facebook and Crashlytics libraries, so none
 * of these getters return anything but null before onCreate has run. The intent builders give
 * callers ready intents aimed at SynchronizedService or at the broadcast actions of the three
 * callback receivers.
 */
package com.sellafen.catcher;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;

import com.sellafen.catcher.gcm.CallBackBroadcastPushe;
import com.sellafen.catcher.service.CallBackBroadcastReceiver;
import com.sellafen.catcher.service.CallBackBroadcastReceiverChat;
import com.sellafen.catcher.service.SynchronizedService;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class App extends Application {
	public static final String	TAG					= "CATCHER";
	public static final String	API_KEY_FLURY		= "YOUR_FLURRY_API_KEY";

	/**
	 * Null until onCreate runs; static initialisers elsewhere that call
	 * getInstance().getResources() need onCreate to have run first.
	 */
	private static App			_instance;
	private Handler				_mainThreadHandler;
	private SharedPreferences	prefs;

	public Intent getNormalIntentForService() {
		return new Intent(this, SynchronizedService.class);
	}

    public Intent getNormalIntentForBroadcastReceiver() {
        return new Intent(CallBackBroadcastReceiver.BROADCAST_ACTION);
    }

	public Intent getNormalIntentForBroadcastReceiverChat() {
		return new Intent(CallBackBroadcastReceiverChat.BROADCAST_ACTION);
	}

	public Intent getNormalIntentForBroadcastReceiverPush() {
		return new Intent(CallBackBroadcastPushe.BROADCAST_ACTION);
	}

	/**
	 * MultiDex support for older Android versions
	 * 
	 * @param base
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();

		MultiDex.install(this.getBaseContext());

		_instance = this;

		// With no Looper argument the Handler binds to the calling thread's looper, which is the
		// main one in onCreate, so every runnable posted through it runs on the UI thread.
		_mainThreadHandler = new Handler();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		// The Flurry user id is the device's Android ID from getAndroidId.
		FlurryAgent.setUserId(getAndroidId());
		FlurryAgent.init(this, API_KEY_FLURY);

		// initialize Facebook SDK
        FacebookSdk.sdkInitialize(this);

		// crash reporting via Crashlytics
		try {
            // The exception is printed and startup goes on, so a failure here does not stop the
            // application from being created.
            Fabric.with(this, new Crashlytics());
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	public static App getInstance() {
		return _instance;
	}

	/**
	 * The delay is in milliseconds, as postDelayed takes it.
	 */
	public void runOnUiThread(Runnable runnable, int delay) {
		this._mainThreadHandler.postDelayed(runnable, delay);
	}

	public void runOnUiThread(Runnable runnable) {
		this._mainThreadHandler.post(runnable);
	}

	static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public SharedPreferences getPrefs() {
		return this.prefs;
	}

	@Override
	public Handler getMainThreadHandler() {
		return this._mainThreadHandler;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns the versionCode of the installed package; the checked lookup exception is rethrown
	 * unchecked, so callers need no try block.
	 */
	public int getAppVersion() {
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * get current language
	 * 
	 * @return name.
	 */
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

}
