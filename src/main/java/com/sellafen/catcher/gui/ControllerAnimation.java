/*
 * Shows and hides one view with a pair of loaded animations, and blocks new requests until the
 * running animation ends. One listener shared by both animations clears canClick when either
 * starts. When either ends, it sets the view GONE if the hide animation finished, re-enables
 * requests and recomputes the status from visibility.
 */
package com.sellafen.catcher.gui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sellafen.catcher.App;

/**
 *Отображает и скрывает вью для которого указана анимация
 */

public class ControllerAnimation {

    private Animation animShow;
    private Animation animHide;
    /**
     * False from the start of either animation until its end; while it is false, every request
     * method returns beginAnimationDontClick and does nothing.
     */
    private boolean canClick = true;
    private View animatioForView;
    /**
     * Current state: show or hide mirrors the view's visibility after an animation ends, and
     * beginAnimationDontClick holds while one runs.
     */
    private StatusView status;

    public enum  StatusView{
        show,
        hide,
        beginAnimationDontClick
    }

    public StatusView getStatusAnimation() {
        return status;
    }


    public ControllerAnimation(final View animatioForView,
                               int idAnimationShow, int idAnimationHide) {
        final Context context = App.getInstance();
        this.animShow = AnimationUtils.loadAnimation(context,
                idAnimationShow);
        this.animHide = AnimationUtils.loadAnimation(context,
                idAnimationHide);
        this.animatioForView = animatioForView;
        updateStatus();

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                canClick = false;
                status = StatusView.beginAnimationDontClick;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animatioForView.getVisibility() != View.GONE) {

                    // The view stays visible while the hide animation plays, so it is only removed
                    // here, after the last frame.
                    if (animation.equals(animHide))
                        animatioForView.setVisibility(View.GONE);
                }
                canClick = true;
                updateStatus();
            }
        };
        animHide.setAnimationListener(listener);
        animShow.setAnimationListener(listener);
    }

    /**
     * Проверяет показываетсяли уже вью анимация
     */
    private void updateStatus() {
        if (animatioForView.getVisibility() == View.VISIBLE)
            status = StatusView.show;
        else
            status = StatusView.hide;
    }

    /**
     * Устанавливает вью видимым
     */
    public StatusView canShow() {
        StatusView state;
        // The view must be VISIBLE before startAnimation or the show animation would not be drawn;
        // the returned value is the state being moved to, not the current one.
        if (canClick && !(animatioForView.getVisibility() == View.VISIBLE)) {
            animatioForView.setVisibility(View.VISIBLE);
            animatioForView.startAnimation(animShow);
            state = StatusView.show;
        }else{
            state = StatusView.beginAnimationDontClick;
        }
        return state;
    }

    /**
     * Устанавливает вью невидимым
     */
    public StatusView canHide() {
        StatusView state;
        if (canClick && !(animatioForView.getVisibility() == View.GONE)) {
            // Visibility is left unchanged here; the shared listener sets GONE when this animation
            // ends.
            animatioForView.startAnimation(animHide);
            state = StatusView.hide;
        }else {
            state = StatusView.beginAnimationDontClick;
        }
        return state;
    }

    /**
     * Проверяет можно ли кликать
     */
    public StatusView canClickStartAnimation () {
        StatusView state;
        if (canClick) {
            // Toggles by visibility: GONE starts showing, and anything else, VISIBLE or INVISIBLE,
            // starts hiding.
            if (animatioForView.getVisibility() == View.GONE) {
                animatioForView.setVisibility(View.VISIBLE);
                animatioForView.startAnimation(animShow);
                state = StatusView.show;
            } else {
                animatioForView.startAnimation(animHide);
                state = StatusView.hide;
            }
        }else{
            state = StatusView.beginAnimationDontClick;
        }
        return state;
    }
}
