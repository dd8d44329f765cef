/*
 * A themed notification dialog whose message is HTML, built by one of several constructors: a
 * plain message, a message with an email put into a styled placeholder, or a list of validation
 * messages, each with a dash in front. onCreate sets the text, puts a drawable in place of the
 * first ";-)", left-aligns list messages, shows a title when there is one, and lets the user
 * long-press to copy the email. Tapping the root view or the button dismisses it. A static flag,
 * set by setIsShown and cleared by dismiss, lets callers check isShown across instances.
 */
package com.sellafen.catcher.fragment.dialogues;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellafen.catcher.R;

import java.util.List;

@SuppressLint("RtlHardcoded")
public class DialogNotification extends Dialog implements View.OnClickListener {

    private static final String WINCKLING_SMILE = ";-)";
    /**
     * Wraps the email in colour, italic and underline markup before it is put into the message.
     */
    private static final String HTML_TAG = "<font color=\"#1d0ed8\"><i><u>%s</u></i></font>";
    private static final String HTML_TAG_P = "%s<br>";
    /**
     * The coloured bold dash that goes before each validation line.
     */
    private static final String MINUS = "<font color=\"#40a4a5\"><b> - </b></font>";

    private String titleText;
    private Spanned notificationText;
    private TextView tvNotificationText;
    private boolean containsEmail = false;
    private boolean allignLeft = false;
    private boolean addItem = false;
    private String email;
    /**
     * Static, so one flag is shared by every instance; it is cleared by dismiss, however the
     * dialog is closed.
     */
    private static boolean dialogIsShown = false;

    public DialogNotification(Context context) {
        super(context, R.style.SimpleDialogTheme);
    }

    public DialogNotification(Context context, String notificationText) {
        this(context);
        this.notificationText = Html.fromHtml(notificationText);
    }

    public DialogNotification(Context context, String notificationText, String email) {
        this(context);
        this.email = email;
        // The message must contain one %s. For example, format("Sent to %s", email) puts the
        // styled email where %s was. Any other format specifier in the message makes String.format
        // throw.
        this.notificationText = Html.fromHtml(String.format(notificationText, String.format(HTML_TAG, email)));
        containsEmail = true;
    }

    /**
     * Builds one line per message. For ["Name empty","No photo"] it gives dash+"Name
     * empty<br>"+dash+"No photo<br>". An empty list gives empty text. This variant also sets
     * addItem, which shows the validation title.
     */
    public DialogNotification(Context context, List<String> validationMessage) {
        this(context);
        String temp = "";

        for (String s : validationMessage) {
            temp = temp + MINUS + String.format(HTML_TAG_P, s);
        }
        allignLeft = true;
        addItem = true;
        notificationText = Html.fromHtml(temp);
    }

    /**
     * Same line building as the List constructor, but addItem stays false, so no validation title
     * is shown.
     */
    public DialogNotification(Context context, String[] validationMessage) {
        this(context);
        String temp = "";

        for (String s : validationMessage) {
            temp = temp + MINUS + String.format(HTML_TAG_P, s);
        }
        allignLeft = true;
        notificationText = Html.fromHtml(temp);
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

    /**
     * Covers the first match of smileText with an ImageSpan of the drawable. The caller checks
     * contains first, so start is never -1. For "Done ;-)", start is 5 and the span covers 5 to 8.
     */
    private Spannable getSpannableText(CharSequence text, int smilyToAppend, String smileText) {

        // The styled text is copied with its spans, so the HTML styling stays.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        ImageSpan smilySpan = new ImageSpan(getContext(), smilyToAppend);
        int start = text.toString().indexOf(smileText);
        spannable.setSpan(smilySpan, start, start + smileText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);

        FrameLayout rootView = (FrameLayout) findViewById(R.id.dialog_notification_root_view);
        Button btn_yes = (Button) findViewById(R.id.dialog_notification_imgButon);

        tvNotificationText = (TextView) findViewById(R.id.dialog_notification_textView);
        tvNotificationText.setText(notificationText);

        // Reads back the plain text after HTML parsing, so the smiley is found in visible text; the
        // span is added to the styled text.
        String text = tvNotificationText.getText().toString();
        if (text.contains(WINCKLING_SMILE)) {
            int smilyToAppend = R.drawable.winking_smile;
            tvNotificationText.setText(getSpannableText(tvNotificationText.getText(), smilyToAppend, WINCKLING_SMILE));
        }

        // The second call replaces the first, so START wins, which means right-aligned in a
        // right-to-left locale.
        if (allignLeft) {
            tvNotificationText.setGravity(Gravity.LEFT);
            tvNotificationText.setGravity(Gravity.START);
        }

        // Runs before the titleText check, so a title from setTitleText replaces this validation
        // title.
        if (addItem) {
            TextView tvNotificationTitle = (TextView) findViewById(R.id.dialog_notification_title);
            tvNotificationTitle.setText(getContext().getResources().getString(R.string.item_add_validation_title));
            tvNotificationTitle.setVisibility(View.VISIBLE);
        }

        // titleText is read only here, so setTitleText has an effect only if it is called before
        // the dialog is first created.
        if (titleText != null && titleText.length() > 0) {
            TextView tvNotificationTitle = (TextView) findViewById(R.id.dialog_notification_title);
            tvNotificationTitle.setText(titleText);
            tvNotificationTitle.setVisibility(View.VISIBLE);
        }

        rootView.setOnClickListener(this);
        btn_yes.setOnClickListener(this);

        if (containsEmail)
            copyEmailEnabled();
    }

    /**
     * Uses the old text ClipboardManager below Honeycomb and ClipData from there on. Returning
     * false leaves the long click unconsumed.
     */
    @SuppressWarnings("deprecation")
    private void copyEmailEnabled() {

        tvNotificationText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                int sdk = Build.VERSION.SDK_INT;
                if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(email);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", email);
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(getContext(), "E-mail is copied", Toast.LENGTH_SHORT).show();
                return false;
            }

        });
    }

    /**
     * Clears the shared flag on every dismissal path, including ones that do not go through
     * onClick.
     */
    @Override
    public void dismiss() {
        dialogIsShown = false;
        super.dismiss();
    }

    /**
     * show() does not set the flag, so callers must call this themselves if they rely on isShown.
     */
    public void setIsShown() {
        dialogIsShown = true;
    }

    public boolean isShown() {
        return dialogIsShown;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
}
