/*
 * A themed dialog that shows one tutorial step for a like or dislike gesture, choosing message
 * text, accept-button label and background from its TutorialType. Accepting runs the matching
 * Mover animation, the like animation for both LIKE types and the dislike one otherwise. Every
 * click on the accept button, the cancel button or the root layout dismisses the dialog. A
 * Runnable given to setRunnableEnd runs on each dismiss, just before the dialog closes.
 */
package com.sellafen.catcher.fragment.tutorials;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.ui.controller.Mover;

public class DialogTutorial extends Dialog implements View.OnClickListener{


    private Button btn_submit;
    private TextView message;
    private TutorialType type;
    private Mover mover;
    /**
     * Optional end hook; null means dismiss does nothing extra.
     */
    private Runnable runnableEnd;

    public DialogTutorial(Context context, TutorialType type, Mover mover) {
        super(context, R.style.SimpleDialogTheme);
        this.type = type;
        this.mover = mover;
    }

    /**
     * Must be set before dismissal to take effect, since dismiss reads it at that moment.
     */
    public void setRunnableEnd(Runnable runnableEnd) {
        this.runnableEnd = runnableEnd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_tutorial_btn_accept:
                // SWIPE and PRESS variants of the same direction trigger the same animation.
                if (type.equals(TutorialType.LIKE_PRESS)||type.equals(TutorialType.LIKE_SWIPE)) {
                    mover.onLikeAnimation();
                } else {
                    mover.onDislikeAnimation();
                }
                break;
        }
        // Runs after the animation call, so the end hook fires once the animation has been
        // started.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tutorial);
        FrameLayout rootView = (FrameLayout)findViewById(R.id.dialog_tutorial_rootView);
        message = (TextView) findViewById(R.id.dialog_tutorial_tv_text);
        btn_submit = (Button)findViewById(R.id.dialog_tutorial_btn_accept);
        Button btn_no = (Button)findViewById(R.id.dialog_tutorial_btn_cancel);
        rootView.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        // Needs message and btn_submit found above before it runs.
        setDataInView();
    }

    private void setDataInView(){
        // PRESS and SWIPE of one direction show identical content; a null type would throw
        // NullPointerException on this enum switch.
        switch (type){
            case DISLIKE_PRESS:
                message.setText(getContext().getString(R.string.tutorial_swip_left));
                btn_submit.setText(getContext().getString(R.string.dis_like));
                btn_submit.setBackgroundResource(R.drawable.dialog_btn_right_round_red);
                break;
            case DISLIKE_SWIPE:
                message.setText(getContext().getString(R.string.tutorial_swip_left));
                btn_submit.setText(getContext().getString(R.string.dis_like));
                btn_submit.setBackgroundResource(R.drawable.dialog_btn_right_round_red);
                break;
            case LIKE_PRESS:
                message.setText(getContext().getString(R.string.tutorial_swip_right));
                btn_submit.setText(getContext().getString(R.string.like));
                btn_submit.setBackgroundResource(R.drawable.dialog_btn_right_round);
                break;
            case LIKE_SWIPE:
                message.setText(getContext().getString(R.string.tutorial_swip_right));
                btn_submit.setText(getContext().getString(R.string.like));
                btn_submit.setBackgroundResource(R.drawable.dialog_btn_right_round);
                break;
        }
    }

    @Override
    public void dismiss() {
        // Runs before super.dismiss, while the dialog is still showing.
        if (runnableEnd!=null)
            runnableEnd.run();
        super.dismiss();
    }

    public enum TutorialType{
        LIKE_SWIPE, LIKE_PRESS, DISLIKE_SWIPE, DISLIKE_PRESS
    }
}
