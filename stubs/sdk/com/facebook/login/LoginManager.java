// Stand-in for the Facebook SDK's LoginManager: signs in the identity given by -Dfacebook.user.id / facebook.user.name.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Shows no login screen and ignores the activity and permissions, unlike the Facebook SDK; the
     * identity comes from the facebook.user.id property, and an unset one cancels.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = System.getProperty("facebook.user.id");
            if (id == null) {
                if (cb != null) {
                    cb.onCancel();
                }
                return;
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString());
            AccessToken.setCurrentAccessToken(token);
            if (cb != null) {
                cb.onSuccess(new LoginResult(token));
            }
            Profile.setCurrentProfile(new Profile(id, System.getProperty("facebook.user.name", id)));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
