/*
 * Shows a message with a single button from the shared notification layout, relabelled as invite
 * friends. That button runs the callback given to the constructor, and a click on it or on the
 * root view dismisses the dialog.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.fragment.addnew.FragmentAddNewItem;

/**
 * Shows the message with a button that runs the invite callback; the layout is shared with
 * DialogNotification.
 */
public class DialogueInvite extends Dialog implements View.OnClickListener {

	private String message;
	private FragmentAddNewItem.InviteCallback inviteCallback;

	public DialogueInvite(Context context, String message, FragmentAddNewItem.InviteCallback inviteCallback) {
		super(context, R.style.SimpleDialogTheme);
		this.message = message;
		this.inviteCallback = inviteCallback;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_notification_imgButon) {
			// The callback is called before dismiss, while the dialog is still showing.
			inviteCallback.call();
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notification);
		((TextView) findViewById(R.id.dialog_notification_textView)).setText(message);
		Button invite = (Button) findViewById(R.id.dialog_notification_imgButon);
		invite.setText(R.string.drawer_invite_friends);
		invite.setOnClickListener(this);
		findViewById(R.id.dialog_notification_root_view).setOnClickListener(this);
	}
}
