package com.sellafen.catcher.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.sellafen.catcher.App;
import com.sellafen.catcher.Log;
import com.sellafen.catcher.model.DataHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Checks Play Services and obtains a GCM token once per app version, storing it in DataHolder.
 */
public class GcmSetting {

    /**
     * Used as the Context for Play services and as the owner of the error dialog.
     */
    private Activity activity;

    private final static String TAG = "GcmSetting";
    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID"; // ID проекта googe api
    /**
     * Request code for the error dialog, so its result arrives in the activity's onActivityResult.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging gcm;
    private String regid;

    public GcmSetting(Activity activity) {
        this.activity = activity;
    }

    // проверка наличия сервиса
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Returns false both when a fix dialog is shown and when the device is unsupported.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Registers in the background only when no token is stored or the stored one belongs to
     * another app version.
     */
    public void checker(){
        gcm = GoogleCloudMessaging.getInstance(activity);
        regid = getRegistrationId(activity);
        // A token that exists and matches the current version means nothing is done.
        if (regid==null) {
            new RegistrationTask().execute();
        }
    }
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * Если существует : сохраненную версию приложения сравниваем с текущей
     *
     * @return registration ID, or null if there is no existing
     *         registration ID or the app version has changed.
     */
    private String getRegistrationId(Context context) {
        String regID =  DataHolder.getInstance().getPushRegId();
        if (regID != null) {
            int registeredVersion =DataHolder.getInstance().getAppVersion();
            int currentVersion = App.getInstance().getAppVersion();
            // A token saved under an older app version is treated as absent so that a new one is
            // requested.
            if (registeredVersion != currentVersion) {
                regID = null;
            }
        }
        return  regID;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app version in the DataHolder.
     */
    class RegistrationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            registrationPushRegID();
            return null;
        }
    }

    /**
     * Runs off the main thread because getToken blocks on the network; on IOException nothing is
     * stored and the next checker() call retries.
     */
    private void registrationPushRegID() {
        try {
            // getToken blocks on the network. The token and version are stored only after it
            // succeeds.
            regid = InstanceID.getInstance(activity).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            // Persist the regID - no need to register again.
            DataHolder.getInstance().setPushRegId(regid);
            // The version is saved together with the token so getRegistrationId accepts it until
            // the next upgrade.
            DataHolder.getInstance().updateAppVersion();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
