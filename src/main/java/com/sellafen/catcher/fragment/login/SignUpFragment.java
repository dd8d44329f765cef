/*
 * Email and password login screen that also offers password recovery. One click listener serves
 * both the submit button and the fail-login row, routing by view id only when a connection exists.
 * Submit sends RC_API_SIGN_UP_EMAIL, and the row opens DialogRestorePassword, whose fulfilCallback
 * sends RC_API_SIGN_UP_RESTORE_EMAIL with the entered text. onReciverCallBack handles both
 * replies; a successful login stores the email and password in AppPreferences, which
 * AuthentificateFragment.getSession sends when no Facebook profile exists. Back returns to
 * AuthentificateFragment.
 */
package com.sellafen.catcher.fragment.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellafen.catcher.App;
import com.sellafen.catcher.AppPreferences;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogRestorePassword;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.gui.PasswordHideShow;

import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE_ARRAY;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class SignUpFragment extends BaseFragment {
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_sign_up, container, false);
        emailEditText = (EditText) rootView.findViewById(R.id.fr_sign_up_email);
        passwordEditText = (EditText) rootView.findViewById(R.id.fr_sign_up_password);
        Button signInButton = (Button) rootView.findViewById(R.id.fr_sign_up_button_sign_up);
        signInButton.setOnClickListener(onClick);

        // The email field's typeface is applied to the password field and kept for the toggle, so
        // showing or hiding the password restores the same face.
        Typeface defaultTypeface = emailEditText.getTypeface();
        passwordEditText.setTypeface(defaultTypeface);

        View pswVisibilityView = rootView.findViewById(R.id.fr_sign_up_show_hide_password);

        passwordEditText.addTextChangedListener(PasswordHideShow.getTextWatcher(pswVisibilityView));
        pswVisibilityView.setOnTouchListener(PasswordHideShow.getListenerForPasswordView(passwordEditText, defaultTypeface));
        // The fail-login row shares the submit button's listener; the switch on the view id tells
        // the two apart.
        LinearLayout llFailLogin = (LinearLayout) rootView.findViewById(R.id.fr_sign_up_linear_fail_login);
        llFailLogin.setOnClickListener(onClick);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a connection neither the login request nor the recovery dialog starts; only
            // the no-internet message appears.
            if (isInternetConnection()) {
                switch (v.getId()) {
                    case R.id.fr_sign_up_button_sign_up:
                        hideKeyBoard();
                        Intent intent = App.getInstance().getNormalIntentForService();
                        intent.putExtra(KEY_EMAIL, emailEditText.getText().toString());
                        intent.putExtra(KEY_PASSWORD, passwordEditText.getText().toString());
                        sendService(RC_API_SIGN_UP_EMAIL, intent);
                        break;
                    case R.id.fr_sign_up_linear_fail_login:
                        DialogRestorePassword dialogRestorePassword = new DialogRestorePassword(getActivity(), dialogueCallBack);
                        dialogRestorePassword.show();
                        break;
                }
            } else {
                showNoInternetMessage();
            }
        }
    };
    /**
     * Handed to DialogRestorePassword; whatever text it receives is sent as the email with no
     * check here.
     */
    DialogueCallBack dialogueCallBack = new DialogueCallBack() {
        @Override
        public void fulfilCallback(String text) {
            hideKeyBoard();
            Intent intent = App.getInstance().getNormalIntentForService();
            intent.putExtra(KEY_EMAIL, text);
            sendService(RC_API_SIGN_UP_RESTORE_EMAIL, intent);
        }
    };

    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            case RC_API_SIGN_UP_EMAIL:
                // -1 is the default for a reply with no code, so it matches neither success nor
                // the error codes and nothing is shown.
                int code = data.getIntExtra(KEY_CODE_MESSAGE, -1);
                if (code == STATUS_SUCCESSFUL) {
                    // The email and password are read from the fields when the reply arrives, not
                    // when the request was sent, so whatever the fields hold at that moment is
                    // saved.
                    AppPreferences.getInstance().setUserPSW(passwordEditText.getText().toString());
                    AppPreferences.getInstance().setUserEmail(emailEditText.getText().toString());
                    loginSuccessfull();
                    FragmentTestNormalItem fragment = new FragmentTestNormalItem();
                    replaceMainFragment(fragment, false);
                } else if (code == ERROR_MESSAGE || code == ERROR_MESSAGE_ARRAY) {
                    showSignFailNotification(data.getStringExtra(KEY_ERROR_MESSAGE), code);
                }
                break;
            case RC_API_SIGN_UP_RESTORE_EMAIL:
                // Any code other than the two error codes, including -1 for a missing code, counts
                // as sent: the restore_email_sent text goes through the same notification with
                // ERROR_MESSAGE as its code.
                code = data.getIntExtra(KEY_CODE_MESSAGE, -1);
                if (code == ERROR_MESSAGE || code == ERROR_MESSAGE_ARRAY) {
                    showSignFailNotification(data.getStringExtra(KEY_ERROR_MESSAGE), code);
                } else {
                    showSignFailNotification(App.getInstance().getString(R.string.restore_email_sent), ERROR_MESSAGE);
                }
                break;
        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        // The drawer stays locked while the toolbar is shown with the sign_in title and no drawer
        // indicator.
        this.lockDrawerLayout();
        toolBarCustom.clearToolBar();
        toolBarCustom.showToolBar();
        toolBarCustom.setDrawerIndicator(false);
        toolBarCustom.setTitle(App.getInstance().getString(R.string.sign_in));
    }

    @Override
    public boolean onBackPressed() {
        // The result of the base class call is discarded; a fresh AuthentificateFragment always
        // replaces this screen and true is returned.
        super.onBackPressed();
        replaceMainFragment(new AuthentificateFragment(), false);
        return true;
    }

    /**
     * Single-method callback through which DialogRestorePassword hands back the text the user
     * entered.
     */
    public interface DialogueCallBack {
        void fulfilCallback(String text);

    }
}
