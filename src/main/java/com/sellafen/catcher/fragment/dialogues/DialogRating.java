/*
 * Fills the shared confirmation layout with rating texts. The rate button opens the app's store
 * page, found by its package name, and every click, including one on the backdrop, closes the
 * dialog.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellafen.catcher.R;

/**
 * Asks the user to rate the app; rating opens the app's store page.
 */
public class DialogRating extends Dialog implements View.OnClickListener {

	public DialogRating(Context context) {
		super(context, R.style.SimpleDialogTheme);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_confirmation_yes) {
			// The market scheme needs an installed store app to handle it; with none,
			// startActivity throws and the dialog simply closes.
			Uri store = Uri.parse("market://details?id=" + getContext().getPackageName());
			try {
				// NEW_TASK is added because the dialog's context need not be an Activity.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, store).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirmation);
		((TextView) findViewById(R.id.dialog_confirmation_text)).setText(R.string.rate_app_text);
		Button rate = (Button) findViewById(R.id.dialog_confirmation_yes);
		rate.setText(R.string.rate_app);
		((Button) findViewById(R.id.dialog_confirmation_no)).setText(R.string.later);
		findViewById(R.id.dialog_confirmation_root_view).setOnClickListener(this);
		rate.setOnClickListener(this);
		findViewById(R.id.dialog_confirmation_no).setOnClickListener(this);
	}
}
