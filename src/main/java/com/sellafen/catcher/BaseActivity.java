/*
 * Base activity for screens that subclasses build. Once a subclass has set conteiner and
 * drawerLayout and called initializeFields, fragment navigation goes through ControllerFragment,
 * integer commands go to SynchronizedService as intent extras, and the service's broadcasts are
 * received between onStart and onStop. Each received non-zero command goes to the current main
 * fragment and then to the onReciverMain hook. Navigation is refused while saveInstanceMode is
 * set, that is from onSaveInstanceState until the next onResume.
 */
package com.sellafen.catcher;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.service.CallBackBroadcastReceiver;
import com.sellafen.catcher.service.OnCallBackReceiver;
import com.sellafen.catcher.service.SenderActivityService;
import com.sellafen.catcher.service.SynchronizedService;
import com.facebook.FacebookSdk;

import static com.sellafen.catcher.service.KeyField.KEY_LINE_COMMAND;

public class BaseActivity extends AppCompatActivity implements SwitcherFragment, ActivityMainObject, SenderActivityService, OnCallBackReceiver {

	private static final int REQUEST_PREMISSION = 1;

	private CallBackBroadcastReceiver callBackBroadcastReceiver;

	protected ViewGroup conteiner;
	protected ControllerFragment controllerFragment;
	protected DrawerLayout drawerLayout;
	/**
	 * True between onSaveInstanceState and onResume; fragment transactions committed after the
	 * state is saved can throw IllegalStateException, so the navigation methods return false in
	 * that window.
	 */
	private boolean saveInstanceMode = false;

	/**
	 * Creates the receiver that onStart registers and onStop unregisters, and builds
	 * ControllerFragment from the current conteiner, so conteiner must be assigned before this
	 * call.
	 */
	protected void initializeFields() {
        FacebookSdk.sdkInitialize(App.getInstance());

		controllerFragment = new ControllerFragment(conteiner, getFragmentManager());

        callBackBroadcastReceiver = new CallBackBroadcastReceiver(this);

		getAccessSdCard();
	}

	public void setColorStatusBar(int color) {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/**
	 * hide child keyboard
	 */
	public final void hideKeyBoard() {
		try {
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		                                     | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			InputMethodManager iMM = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			iMM.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(callBackBroadcastReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
        IntentFilter intFilt = new IntentFilter(CallBackBroadcastReceiver.BROADCAST_ACTION);
		// Only broadcasters holding the app's C2D_MESSAGE permission are delivered; the null
		// scheduler means onReceive runs on the main thread.
		registerReceiver(callBackBroadcastReceiver, intFilt, com.sellafen.catcher.Manifest.permission.C2D_MESSAGE, null);
	}

	/**
	 * Seal Drawer
	 */
	@Override
	public void lockDrawerLayout() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * UnLock Drawer
	 */
	@Override
	public void unLockDrawerLayout() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Replace fragment in container.
	 */
	@Override
	public boolean replaceFragment(BaseFragment fragment, boolean isSaveCallStack) {
		// Closes the drawer before every navigation; the result is ControllerFragment's, or false
		// when state is saved.
		if (!saveInstanceMode) {
			drawerLayout.closeDrawers();
			return controllerFragment.replaceFragment(fragment, isSaveCallStack);
		}
		return false;
	}

	/**
	 * Add fragment in container.
	 */
	@Override
	public boolean addFragment(BaseFragment fragment) {
		if (!saveInstanceMode) {
			drawerLayout.closeDrawers();
			return controllerFragment.addFragment(fragment);
		}
		return false;
	}

	/**
	 * Clear call stack
	 */
	@Override
	public boolean clearAllStack() {
		if (!saveInstanceMode) {
			controllerFragment.clearAllStack();
		}
		// Returns false even when the stack was cleared.
		return false;
	}

	/**
	 * Sends a command to SynchronizedService.
	 */
	@Override
	public boolean sendMessage(int command) {
		// The command travels as the KEY_LINE_COMMAND extra, and the method reports true whatever
		// the service does with it.
		Intent intent = new Intent(this, SynchronizedService.class);
		intent.putExtra(KEY_LINE_COMMAND, command);
		startService(intent);
		return true;
	}

	public boolean getSaveInstanceMode() {
		return saveInstanceMode;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveInstanceMode = true;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sends a command with the given intent to the service.
	 */
	@Override
	public boolean sendMessage(int command, Intent data) {
		// Adds the extra to the caller's own intent and starts whatever component it targets, so
		// the caller must aim it, e.g. with App.getNormalIntentForService().
		data.putExtra(KEY_LINE_COMMAND, command);
		startService(data);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		saveInstanceMode = false;
	}

	/**
	 * Forwards service callbacks to the current main fragment
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Fragment pendingFragment = controllerFragment.getMainFragment();
		// A missing extra reads as 0, and 0 is ignored below, so 0 can't serve as a real command.
		int command = intent.getIntExtra(KEY_LINE_COMMAND, 0);
		// Both the fragment and the hook are skipped when the main fragment is not a BaseFragment;
		// the fragment gets the command first.
		if ((pendingFragment != null) && (pendingFragment instanceof BaseFragment)) {
			if (command != 0) {
				((BaseFragment) pendingFragment). onReciverCallBack(command, intent);
				onReciverMain(command, intent);
			}
		}
	}

	/**
	 * re-write this for receiving the fragment data.
	 */
	protected void onReciverMain(int command, Intent data) {
	}

	@Override
	public void sendNotification(String message) {
	}

	@Override
	public boolean replaceFragment(BaseFragment fragment, boolean isSaveCallStack, int animForward, int animBack) {
		if (!saveInstanceMode) {
			drawerLayout.closeDrawers();
			return controllerFragment.replaceFragment(fragment, isSaveCallStack, animForward, animBack);
		}
		return false;
	}

	/**
	 * request storage and location permissions
	 */
	@TargetApi(23)
	public final void getAccessSdCard() {
		// Below API 23 these permissions are granted at install, so nothing runs. Above it, both
		// are requested together if either is missing.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			int resultExternal = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int access = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (!((resultExternal == PackageManager.PERMISSION_GRANTED) && (access == PackageManager.PERMISSION_GRANTED))) {
				ActivityCompat.requestPermissions(this,
		                                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
		                                          REQUEST_PREMISSION);
			}
		}
	}

	private final void reLaunch() {
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch ( requestCode ) {
			case REQUEST_PREMISSION:

				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					if ( (controllerFragment != null) &&
							(controllerFragment.getMainFragment() != null) ) {
					}
				}
				return;
		}

	}

	/**
	 * superior fragment
	 * 
	 * @return BaseFragment
	 */
	public BaseFragment getCurrentFragment() {
		// Null when there is no controller or its main fragment is not a BaseFragment.
		return ((controllerFragment != null) && (controllerFragment.getMainFragment() instanceof BaseFragment)) ? (BaseFragment) controllerFragment
				.getMainFragment() : null;
	}

}
