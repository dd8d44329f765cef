/*
 * Welcome screen that starts a server session either from a Facebook profile or from a stored
 * user, then moves on to FragmentTestNormalItem. onCreateView wires the buttons, builds a hidden
 * LoginButton tied to the activity's callback manager and reads notification ids from the
 * arguments. Both onResume and the Facebook success callback call getSession, which sends
 * RC_API_SET_INFORMATION to the service. The status returns through
 * messageServiceAndStatusResponse, which either replaces the main fragment or logs out and reports
 * the failure. The shared profile and user fields decide which credentials getSession sends.
 */
package com.sellafen.catcher.fragment.login;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.MainActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.utils.MyLocationListener;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class AuthentificateFragment extends BaseFragment implements View.OnClickListener {

    private User user;
    private Profile profile;
    private ProfileTracker profileTracker;
    /**
     * Read permissions requested by the hidden LoginButton built in onCreateView.
     */
    public static final String[] PERMISSIONS = new String[]{"user_status", "user_photos"};
    private LoginButton loginButton;
    /**
     * Notification target ids copied from the arguments or from an RC_NOTIFICATION result; any of
     * them may be null, and all are passed unchanged to FragmentTestNormalItem.newInstance.
     */
    private String type, conversation_id, like_id, item_id, buyer_id;


    @Override
    public void onResume() {
        super.onResume();
        // The current profile is re-read on every resume, so a profile the SDK already holds
        // starts the session with no button press; with neither a profile nor a stored user,
        // getSession sends nothing.
        profile = Profile.getCurrentProfile();
        getSession();
    }


    /**
     * On success the token is stored at once, but the profile may not be loaded yet, so a
     * ProfileTracker waits for the next profile change, stores it, starts the session and stops
     * itself so it fires only once.
     */
    private FacebookCallback<LoginResult> authentificate = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            DataHolder.getInstance().setTokenFaceBook(loginResult.getAccessToken());
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    Profile.setCurrentProfile(currentProfile);
                    profile = currentProfile;
                    getSession();
                    stopTracking();
                }
            };
            profileTracker.startTracking();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    /**
     * Set whenever arguments or a notification result are read, even if every id is null; cleared
     * once it has been used to open the notified item.
     */
    private boolean isNeedMove = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_welcom, container, false);

        // The location prompt appears only when the listener has no fix, the current user has no
        // stored location and the first-start preference is set; OK opens the system location
        // settings, and any exception while starting them is caught so the dialog just closes.
        if (MyLocationListener.getInstance().isLocationNull() && !DataHolder.getInstance().isCurrentUserHasLocation() && AppPreferences.getInstance().getFirstStartLocation()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(App.getInstance().getResources().getString(R.string.dialig_title_localization));
            adb.setMessage(App.getInstance().getResources().getString(R.string.dialig_text_localization));
            adb.setPositiveButton(App.getInstance().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            adb.setNegativeButton(App.getInstance().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            adb.show();
        }
        Button signInButton = (Button) rootView.findViewById(R.id.signIn);
        Button signUpEmailButton = (Button) rootView.findViewById(R.id.connectWithEmail);
        Button signInFacebook = (Button) rootView.findViewById(R.id.connectWithFbButton);


        signUpEmailButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        // The visible Facebook button only forwards its click to the hidden LoginButton, which
        // exists only when the host is a MainActivity; in any other host the click does nothing.
        signInFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginButton != null)
                    loginButton.performClick();
            }
        });
        // The login flag is reset each time the view is created, before any session result can
        // arrive.
        DataHolder.getInstance().setLogin(false);
        user = DataHolder.getInstance().getCurrentUser();
        profile = Profile.getCurrentProfile();

        if (getActivity() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) getActivity();
            // The LoginButton is created in code and never added to the layout; login results
            // reach the authentificate callback only through the activity's callback manager.
            loginButton = new LoginButton(getActivity());
            loginButton.setReadPermissions(PERMISSIONS);
            loginButton.registerCallback(activity.getCallbackManager(), authentificate);
        }

        TextView useTermButton = (TextView)rootView.findViewById(R.id.fr_authentificate_text_use_terms);
        useTermButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-host.example/terms_and_conditions"));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Arguments exist whenever the fragment came from newInstance, so isNeedMove becomes true
        // even if every id is null.
        readNotificationArguments(getArguments());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void readNotificationArguments(Bundle arg){
        if (arg != null) {
            type = arg.getString(KEY_TYPE_ID_NOTIF, null);
            conversation_id = arg.getString(KEY_CONVERSATION_ID_NOTIF, null);
            like_id = arg.getString(KEY_LIKE_ID_NOTIF, null);
            item_id = arg.getString(KEY_ITEM_ID_NOTIF, null);
            buyer_id = arg.getString(KEY_BUYER_ID_NOTIF, null);
            isNeedMove = true;
        }
    }

    /**
     * A Facebook profile takes priority: its name and id are sent with an empty email and
     * password, plus the stored user's avatar and id when a user exists, or else a 360 by 360
     * profile picture and an empty id. Without a profile the stored user's name, avatar and id are
     * sent with the email and password from AppPreferences and an empty Facebook id.
     */
    private void getSession() {
        if (profile != null) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_FULL_NAME, profile.getName());
            intent.putExtra(KEY_PATH_AVATAR, user == null ? profile.getProfilePictureUri(360, 360).toString() : user.getAvatarUrl());
            intent.putExtra(KEY_FACEBOOK_ID, profile.getId());
            intent.putExtra(KEY_EMAIL, "");
            intent.putExtra(KEY_USER_ID, user == null ? "" : user.getUserId());
            intent.putExtra(KEY_PSW, "");
            sendService(RC_API_SET_INFORMATION, intent);
        } else if (user != null) {
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_FULL_NAME, user.getUserName());
            intent.putExtra(KEY_PATH_AVATAR, user.getAvatarUrl());
            intent.putExtra(KEY_FACEBOOK_ID, "");
            intent.putExtra(KEY_EMAIL, AppPreferences.getInstance().getUserEmail());
            intent.putExtra(KEY_USER_ID, user.getUserId());
            intent.putExtra(KEY_PSW, AppPreferences.getInstance().getPSW());
            sendService(RC_API_SET_INFORMATION, intent);
        }
    }

    private void showFailAuthentication() {
        /* ---->>> Dialog for fail authentication <<<---- */
        DialogNotification dialog = new DialogNotification(getActivity(), getString(R.string.authentification_failed));
        dialog.show();
    }

    @Override
    public void messageServiceAndStatusResponse(int codeStatus) {
        // A successful status opens FragmentTestNormalItem, using the notification ids if
        // isNeedMove is set or a plain instance otherwise.
        if (codeStatus == STATUS_SUCCESSFUL) {
            loginSuccessfull();
          if(isNeedMove)
            {
                replaceMainFragment(FragmentTestNormalItem.newInstance(conversation_id, like_id, item_id, type, buyer_id),                       false);
                isNeedMove = false;
            }
            else {
                FragmentTestNormalItem fragment = new FragmentTestNormalItem();
                replaceMainFragment(fragment, false);
            }
        } else {
            // An ADMIN_BLOCK status leaves the screen as it is; any other failure logs out, then
            // shows the no-internet message or, with a connection, the failure dialog only when a
            // user or profile was available to authenticate.
            if (codeStatus != ADMIN_BLOCK) {
                logOut();
                if (!isInternetConnection()) {
                    showNoInternetMessage();
                } else {
                    if (user != null || profile != null) {
                        showFailAuthentication();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideBlockDialog();
    }

    @Override
    public void onDestroy() {
        rootView = null;
        user = null;
        profile = null;

        // The tracker is stopped in case onSuccess ran but no profile change arrived, since a
        // later change would otherwise call getSession on a destroyed fragment.
        if (profileTracker != null)
            profileTracker.stopTracking();

        super.onDestroy();
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        // The drawer is locked and the toolbar cleared and hidden, so no navigation controls show
        // on this screen.
        this.lockDrawerLayout();
        toolBarCustom.clearToolBar();
        toolBarCustom.hideToolBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RC_NOTIFICATION results that carry data are read; their extras replace the ids and
        // set isNeedMove, so the next successful session opens the notified item.
        if(requestCode == RC_NOTIFICATION && data != null){
            Bundle extras = data.getExtras();
            readNotificationArguments(extras);
        }
    }

    /**
     * The bundle is read back in onCreateView, where its presence alone sets isNeedMove.
     */
    public static AuthentificateFragment newInstance(String conversation_id, String like_id, String item_id, String type, String buyer_id){
        AuthentificateFragment  fragment = new AuthentificateFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CONVERSATION_ID_NOTIF, conversation_id);
        args.putString(KEY_LIKE_ID_NOTIF, like_id);
        args.putString(KEY_ITEM_ID_NOTIF, item_id);
        args.putString(KEY_TYPE_ID_NOTIF, type);
        args.putString(KEY_BUYER_ID_NOTIF, buyer_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The two buttons pass different flags to replaceMainFragment: true for SignInFragment and
        // false for SignUpFragment; any other id does nothing.
        switch (v.getId()) {
            case R.id.signIn:
                replaceMainFragment(new SignInFragment(), true);
                break;
            case R.id.connectWithEmail:
                replaceMainFragment(new SignUpFragment(), false);
                break;
        }

    }
}
