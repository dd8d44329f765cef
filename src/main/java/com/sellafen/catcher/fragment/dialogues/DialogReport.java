/*
 * Collects a free-text report with a title, either the default item-abuse title or one passed by
 * the caller. Send passes the typed text to postReportUnappropriate and cancel calls
 * postReport.dismiss. Both then close the dialog, and a null callback is skipped.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.gui.PostReportInterface;

public class DialogReport extends Dialog implements View.OnClickListener {

	private EditText message;

	private PostReportInterface postReport;

	private boolean isChat;
	private String title;
	/**
	 * Resolved once when the class loads, through the App instance.
	 */
	private static final String TITLE_ITEM_ABUSE = App.getInstance().getResources().getString(R.string.dialig_report_title);
	private static final String TITLE_CHAT_ABUSE = App.getInstance().getResources().getString(R.string.report_a_problem);


	public DialogReport(Context context, PostReportInterface postReport){
		super(context, R.style.SimpleDialogTheme);
		this.postReport = postReport;
		title = TITLE_ITEM_ABUSE;
	}

	/**
	 * Here the caller's title is shown instead of the default item-abuse title.
	 */
	public DialogReport(Context context, PostReportInterface postReport, String title) {
		super(context, R.style.SimpleDialogTheme);
		this.postReport = postReport;
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tells the callback about the cancel before closing. Without a callback, only the dialog
		// closes.
		case R.id.dialog_report_fail:
			if (postReport != null)
				postReport.dismiss();
			dismiss();
			break;
		case R.id.dialog_report_sucsess:
			// The text is passed as typed, so it may be empty.
			if (postReport != null)
				postReport.postReportUnappropriate(message.getText().toString());
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report);

		FrameLayout rootView = (FrameLayout) findViewById(R.id.dialog_report_rootView);
		((TextView)findViewById(R.id.dialog_report_editText_title)).setText(title);
		message = (EditText) findViewById(R.id.dialog_report_editText_message);
		Button btn_yes = (Button) findViewById(R.id.dialog_report_sucsess);
		Button btn_no = (Button) findViewById(R.id.dialog_report_fail);

		// The switch has no case for the root view, so a tap there leaves the dialog open.
		rootView.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
	}

}
