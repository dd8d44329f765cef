/*
 * Asks for an email to restore a password. Submit hands the typed text to the callback, and every
 * click that reaches onClick closes the dialog.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sellafen.catcher.R;
import com.sellafen.catcher.fragment.login.SignUpFragment;

public class DialogRestorePassword extends Dialog implements View.OnClickListener {

	private EditText email;

	private SignUpFragment.DialogueCallBack dialogueCallBack;

	public DialogRestorePassword(Context context, SignUpFragment.DialogueCallBack dialogueCallBack) {
		super(context, R.style.SimpleDialogTheme);
		this.dialogueCallBack = dialogueCallBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_restore_psw_sucsess:
			// The text is passed without any check, so it may be empty. dialogueCallBack must not
			// be null.
			dialogueCallBack.fulfilCallback(email.getText().toString());
			break;
		case R.id.dialog_restore_psw_fail:
			break;
		}
		// Placed after the switch, so submit, cancel and a tap on the root view all close the
		// dialog.
		dismiss();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_restore_password);

		FrameLayout rootView = (FrameLayout) findViewById(R.id.dialog_restore_psw_rootView);
		email = (EditText) findViewById(R.id.dialog_restore_psw_edit_text_email);
		Button btn_yes = (Button) findViewById(R.id.dialog_restore_psw_sucsess);
		Button btn_no = (Button) findViewById(R.id.dialog_restore_psw_fail);

		rootView.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);

	}
}
