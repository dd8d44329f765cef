/*
 * Wires the yes, no and backdrop views of the shared confirmation layout to one handler; only yes
 * passes the click on to the listener given in the constructor.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sellafen.catcher.R;

/**
 * Yes / no dialog; yes runs the given listener. Every click closes the dialog.
 */
public class DialogueSimpleConfirmation extends Dialog implements View.OnClickListener {

	private View.OnClickListener onConfirm;

	public DialogueSimpleConfirmation(Context context, View.OnClickListener onConfirm) {
		super(context, R.style.SimpleDialogTheme);
		this.onConfirm = onConfirm;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_confirmation_yes) {
			// The listener receives the yes button as its view and runs before the dialog is
			// dismissed.
			onConfirm.onClick(v);
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirmation);
		findViewById(R.id.dialog_confirmation_root_view).setOnClickListener(this);
		findViewById(R.id.dialog_confirmation_yes).setOnClickListener(this);
		findViewById(R.id.dialog_confirmation_no).setOnClickListener(this);
	}
}
