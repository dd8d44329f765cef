/*
 * Form that collects a name, email, password and password confirmation and sends them to the
 * service as RC_API_SIGN_IN. The click listener builds the request only when a connection exists,
 * and onReciverCallBack handles the reply. Success clears the four fields, shows an
 * account-created notice titled congratulations and returns to AuthentificateFragment, while an
 * ERROR_MESSAGE or ERROR_MESSAGE_ARRAY code shows the message from the reply. Each password field
 * gets its own show/hide toggle from PasswordHideShow.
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

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.gui.PasswordHideShow;

import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE;
import static com.sellafen.catcher.parser.BaseParser.ERROR_MESSAGE_ARRAY;
import static com.sellafen.catcher.parser.BaseParser.STATUS_SUCCESSFUL;
import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class SignInFragment extends BaseFragment {
    private EditText personEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;

    /**
     * Touch targets that reveal or hide their matching password field.
     */
    private View repeatPswVisibilityView;
    private View pswVisibilityView;
    private Button signInButton;

    @Override
    public void onDestroy() {
        rootView = null;
        personEditText = null;
        emailEditText = null;
        passwordEditText = null;
        confirmPasswordEditText = null;
        signInButton = null;
        repeatPswVisibilityView = null;
        pswVisibilityView = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_sign_in, container, false);
        personEditText = (EditText) rootView.findViewById(R.id.fr_sign_up_persone_name);
        emailEditText = (EditText) rootView.findViewById(R.id.fr_sign_up_email);
        passwordEditText = (EditText) rootView.findViewById(R.id.fr_sign_up_password);
        confirmPasswordEditText = (EditText) rootView.findViewById(R.id.fr_sign_up_comfirm_password);
        signInButton = (Button) rootView.findViewById(R.id.fr_sign_up_button_sign_up);
        signInButton.setOnClickListener(signIn);

        // The name field's typeface is captured before anything changes and passed to each toggle,
        // so revealing or hiding a password can restore it; both password fields are set to it
        // first so they match the name field.
        Typeface defaultTypeface = personEditText.getTypeface();
        passwordEditText.setTypeface(personEditText.getTypeface());
        confirmPasswordEditText.setTypeface(personEditText.getTypeface());

        repeatPswVisibilityView = rootView.findViewById(R.id.fr_sign_up_show_hide_repeat_password);
        pswVisibilityView = rootView.findViewById(R.id.fr_sign_up_show_hide_password);

        // Each text watcher drives its own visibility icon, and each touch listener toggles only
        // its own field.
        passwordEditText.addTextChangedListener(PasswordHideShow.getTextWatcher(pswVisibilityView));
        confirmPasswordEditText.addTextChangedListener(PasswordHideShow.getTextWatcher(repeatPswVisibilityView));
        pswVisibilityView.setOnTouchListener(PasswordHideShow.getListenerForPasswordView(passwordEditText, defaultTypeface));
        repeatPswVisibilityView.setOnTouchListener(PasswordHideShow.getListenerForPasswordView(confirmPasswordEditText, defaultTypeface));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View.OnClickListener signIn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyBoard();
            // No field is checked here; all four strings, empty or not, go into the request.
            if (isInternetConnection()) {

                Intent intent = App.getInstance().getNormalIntentForService();
                intent.putExtra(KEY_FULL_NAME, personEditText.getText().toString());
                intent.putExtra(KEY_EMAIL, emailEditText.getText().toString());
                intent.putExtra(KEY_PASSWORD, passwordEditText.getText().toString());
                intent.putExtra(KEY_PASSWORD_CONFIRM, confirmPasswordEditText.getText().toString());
                sendService(RC_API_SIGN_IN, intent);

            } else {
                showNoInternetMessage();
            }
        }
    };

    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            case RC_API_SIGN_IN:
                // -1 is the default when the reply carries no code, so it matches neither success
                // nor the two error codes, and nothing is shown.
                int code = data.getIntExtra(KEY_CODE_MESSAGE, -1);
                if (code == STATUS_SUCCESSFUL) {
                    personEditText.setText("");
                    emailEditText.setText("");
                    passwordEditText.setText("");
                    confirmPasswordEditText.setText("");
                    // The notice is shown before the fragment is replaced, and it is built on the
                    // activity, not on this fragment's views.
                    DialogNotification dialogue = new DialogNotification(getActivity(),App.getInstance().getString(R.string.account_created));
                    dialogue.setTitleText(App.getInstance().getString(R.string.congratulations));
                    dialogue.show();
                    // A fresh AuthentificateFragment without arguments is used, so its isNeedMove
                    // stays false and a later success opens a plain FragmentTestNormalItem.
                    replaceMainFragment(new AuthentificateFragment(), false);
                } else if (code == ERROR_MESSAGE || code == ERROR_MESSAGE_ARRAY) {
                    showSignFailNotification(data.getStringExtra(KEY_ERROR_MESSAGE), code);
                }
                break;
        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        // The drawer stays locked while the toolbar is shown with the sign_up title and no drawer
        // indicator.
        this.lockDrawerLayout();
        toolBarCustom.clearToolBar();
        toolBarCustom.showToolBar();
        toolBarCustom.setDrawerIndicator(false);
        toolBarCustom.setTitle(App.getInstance().getString(R.string.sign_up));
    }


}
