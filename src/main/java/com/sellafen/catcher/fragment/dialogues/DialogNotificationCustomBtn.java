/*
 * Shows a plain-text message in the same layout as DialogNotification, but with a button label
 * chosen by the caller. Tapping the root view or the button dismisses it. A static shown flag,
 * separate from DialogNotification's, is set by setIsShown and cleared by dismiss.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellafen.catcher.R;

@SuppressLint("RtlHardcoded")
public class DialogNotificationCustomBtn extends Dialog implements View.OnClickListener {

    private TextView tvNotificationText;
    private String notificationText;
    private String btnText;

    /**
     * Static and separate from DialogNotification's flag; shared by all instances of this class
     * and cleared by dismiss, however the dialog is closed.
     */
    private static boolean dialogIsShown = false;

    public DialogNotificationCustomBtn(Context context) {
        super(context, R.style.SimpleDialogTheme);
    }

    /**
     * The text is set as a plain string, with no HTML parsing, unlike DialogNotification.
     */
    public DialogNotificationCustomBtn(Context context, String notificationText, String btnText) {
        this(context);
        this.notificationText = notificationText;
        this.btnText = btnText;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_notification_root_view:
            case R.id.dialog_notification_imgButon:
                dialogIsShown = false;
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);

        FrameLayout rootView = (FrameLayout) findViewById(R.id.dialog_notification_root_view);
        Button submitBtn = (Button) findViewById(R.id.dialog_notification_imgButon);
        // With the one-argument constructor btnText stays null, and TextView.setText(null) shows
        // an empty label.
        submitBtn.setText(btnText);

        tvNotificationText = (TextView) findViewById(R.id.dialog_notification_textView);
        // As with the button label, a null message shows as empty text.
        tvNotificationText.setText(notificationText);

        rootView.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        dialogIsShown = false;
        super.dismiss();
    }

    /**
     * Callers must set this themselves, because showing the dialog does not.
     */
    public void setIsShown() {
        dialogIsShown = true;
    }

    public boolean isShown() {
        return dialogIsShown;
    }
}
