// Stand-in for the Facebook SDK's LoginButton: a click signs in through the LoginManager stand-in.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class LoginButton extends Button {
    private String[] permissions = new String[0];
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * Signs in again on every click, unlike the Facebook SDK button, which offers to log out when
     * already signed in.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, callback);
        manager.logInWithReadPermissions(null, Arrays.asList(permissions));
        return true;
    }
}
