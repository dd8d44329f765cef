/*
 * Static factories for listeners on password forms. One is a touch listener that reveals the
 * password only while a finger stays on the field. The other is a text watcher that shows a view
 * only while the edited text is non-empty.
 */
package com.sellafen.catcher.gui;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class PasswordHideShow {

    /**
     * While a finger is on the field the password is shown in plain text; lifting, a cancelled
     * touch or moving outside hides it again.
     */
    public static View.OnTouchListener getListenerForPasswordView (final EditText mPasswordView, final Typeface typeface){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, which also keeps the later move and up events
                // of the gesture coming to this listener.
                boolean canClick = false;
                if (mPasswordView != null) {
                    canClick = true;
                    boolean isOutsideView = false;
                    float eventX = event.getX();
                    float eventY = event.getY();

                    // Coordinates are relative to the touched view, so x = -5, or x greater than
                    // its width, means the finger slid off.
                    if (eventX < 0 || eventX > v.getWidth() || eventY < 0 || eventY > v.getHeight()) {
                        isOutsideView = true;
                    }
                    // Saved because changing the input type can move the caret; it is restored
                    // afterwards.
                    int cursor = mPasswordView.getSelectionStart();
                    // ACTION_UP, ACTION_CANCEL and out-of-bounds events hide.
                    if (isOutsideView || MotionEvent.ACTION_UP == event.getAction()
                            || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    // Password input types can switch the field to a monospace face, so the
                    // supplied typeface is applied again after each change.
                    mPasswordView.setTypeface(typeface);
                    mPasswordView.setSelection(cursor);
                }
                return canClick;
            }
        };
    }

    public static TextWatcher getTextWatcher(final View view){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one character shows the view; deleting the last one hides it with GONE,
                // so it takes no layout space.
                if (view != null)
                    if (s.length() > 0) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
            }
        };
    }
}
