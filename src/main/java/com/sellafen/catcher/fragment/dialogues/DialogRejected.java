/*
 * Tells the user that something was rejected, quoting the reason when one is given. It names the
 * bot, taking the name from the DataHolder user with BOT_ID or, if there is none, from a string
 * resource. The bot name is found again inside the formatted text so that a ClickableSpan from the
 * caller can be placed over it. Only the button dismisses the dialog.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.Constant;
import com.sellafen.catcher.R;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;

@SuppressLint("RtlHardcoded")
public class DialogRejected extends Dialog implements View.OnClickListener {


    /**
     * Resolved once when the class loads, through the App instance. The string is expected to hold
     * a %s for the bot name.
     */
    private static final String DEFAULT_REJECT_TEXT = App.getInstance().getResources().getString(R.string.was_rejected);
    private static final String COMPOUND_REASON = "\"%s\"";

    private ClickableSpan myClickableSpan;
    private String botName;

    private String reason;



    public DialogRejected(Context context) {
        super(context, R.style.SimpleDialogTheme);
        // A missing bot user falls back to the bot name string resource.
        User bot = DataHolder.getInstance().getUserOnId(Constant.BOT_ID);
        if (bot != null)
            botName = DataHolder.getInstance().getUserOnId(Constant.BOT_ID).getUserName();
        else
            botName = App.getInstance().getResources().getString(R.string.bot_name);
    }

    public DialogRejected(Context context, String reason, ClickableSpan myClickableSpan) {
        this(context);
        this.reason = reason;
        this.myClickableSpan = myClickableSpan;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_rejected_imgButon:
                dismiss();
                break;

            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rejected);

        Button btn_yes = (Button) findViewById(R.id.dialog_rejected_imgButon);

        TextView tvReasonText = (TextView) findViewById(R.id.dialog_rejected_text);
        // A null or empty reason hides both the quoted reason and its signature view.
        if (reason != null && reason.length() > 0) {
            tvReasonText.setText(String.format(COMPOUND_REASON, reason));
        } else {
            tvReasonText.setVisibility(View.GONE);
            findViewById(R.id.dialog_rejected_signature).setVisibility(View.GONE);
        }

        // For example, "%s rejected your item" with botName "Bot" gives a name range of 0 to 3.
        String myString = String.format(DEFAULT_REJECT_TEXT, botName);

        // indexOf finds the first occurrence of the name. The range is only right if the formatted
        // text really contains botName.
        int startIndex = myString.indexOf(botName);
        int endIndex = startIndex + botName.length();

        TextView tvNotificationText = (TextView) findViewById(R.id.dialog_rejected_sub_text);
        // LinkMovementMethod is needed so the ClickableSpan receives taps. The transparent
        // highlight hides the box that would otherwise show when the link is pressed.
        tvNotificationText.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText return a Spannable, so the cast below works and the
        // span can be added in place.
        tvNotificationText.setText(myString, TextView.BufferType.SPANNABLE);
        tvNotificationText.setHighlightColor(Color.TRANSPARENT);
        if (myClickableSpan != null) {
            Spannable mySpannable = (Spannable) tvNotificationText.getText();
            mySpannable.setSpan(myClickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        btn_yes.setOnClickListener(this);
    }
}
