/*
 * Drags a FrameLayout horizontally inside a root FrameLayout by rewriting its margins. On release
 * it decides whether the element flies off to the right (like), off to the left (dislike), or
 * slides back to the middle. Touches on the root go through onTouch into a GestureDetector: its
 * onScroll moves the element and its onFling marks a fast release. Every release or programmatic
 * call ends in startAnimation, which steps the margins from a background thread by posting to the
 * element. Each animation ends by reporting the outcome to OnLikeDislike and calling
 * defaultPosition, which re-centres the element and re-opens input through isCanMove. Width-based
 * values are filled in by the first layout callback, so positions mean nothing before the element
 * is laid out.
 */
package com.sellafen.catcher.ui.controller;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sellafen.catcher.App;
import com.sellafen.catcher.Dispalay;

public class Mover implements View.OnTouchListener {

    private FrameLayout rootView;
    /**
     * Shared with the element: all position math reads and writes these margins directly, then
     * applies them with setLayoutParams.
     */
    private FrameLayout.LayoutParams elementLayoutParams;
    /**
     * Gate for touch handling. It is cleared when a release or animation starts and set again only
     * by defaultPosition, so touches that arrive mid-animation are swallowed.
     */
    private boolean isCanMove;
    private GestureDetector gestureDetector;
    private FrameLayout element;
    private OnProcentPositionElement onProcentPositionElement;
    private OnLikeDislike onLikeDislike;
    /**
     * centerScreen, elementWidth, elementWidhthHalf and centerX stay 0 until the element's first
     * layout callback fills them.
     */
    private int centerScreen;
    private int elementWidth;
    private int elementWidhthHalf;
    private int widthDisplay;
    /**
     * Left margin that centres the element: on a 1080 px screen with a 600 px element, 540 - 300 =
     * 240.
     */
    private int centerX;
    /**
     * Armed by setDownForClick and cleared by onDragEnd; only an armed release can fire the click
     * callback.
     */
    private boolean isClick = false;
    private Runnable click;

    /**
     * Overshoot added to fly-out distances so the element ends fully past the screen edge instead
     * of touching it.
     */
    private final static float DELTA_INACCURACY = 0.05f;//0.05 - 5%
    private final static int FIFTY = 50;
    /**
     * A release with the centre more than 25 percent from the middle counts as like or dislike.
     * This span is also what gets stretched to ±100 for listeners.
     */
    private final static int SENSITIVE_PART = 25;
    private final static int SENSITIVE_PART_NEGATIVE = -25;
    private final static int ONE_HUNDRED = 100;
    private static final float ROOTATE_SLOWER = 120;
    private static final float ROOTATE_SLOWER_X = 2.1f;
    /**
     * A tap fires the click only while the centre is within 5 percent of the middle, i.e. procent
     * -4 to 4.
     */
    private static final int CLICK_PROCENT_WORK = 5;
    private long clickTime;
    /**
     * Milliseconds allowed between setDownForClick and the release for it to count as a click.
     */
    private static final int DELTA_TIME = 150;
    /**
     * Horizontal fling velocity limits, in pixels per second as the GestureDetector reports them.
     */
    protected final static int FLIP_LEFT = -5000;
    protected final static int FLIP_RIGHT = 5000;
    /**
     * Pixels moved per animation step: six times the display's scaled density, read once when the
     * class loads.
     */
    protected final static int STEP_PX = (int)(6 * Dispalay.getInstance().getDisplayMetrics().scaledDensity);
    protected final static long PAUSE_STEP = 1;

    /**
     * Registers itself as the root's touch listener at once. gestureListener is a field
     * initializer, so it already exists when the detector is built here.
     */
    public Mover(FrameLayout rootView, FrameLayout element) {
        this.rootView = rootView;
        this.element = element;
        elementLayoutParams = (FrameLayout.LayoutParams) this.element.getLayoutParams();
        this.rootView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(this.rootView.getContext(), gestureListener);
        widthDisplay = Dispalay.getInstance().getWidth();
        // Runs once, since it removes itself, after the element's first layout, when its width is
        // known. The element is then re-centred and set visible 100 ms later on the main thread.
        element.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
               v.removeOnLayoutChangeListener(this);
                elementWidth = v.getWidth();
                elementWidhthHalf = elementWidth / 2;
                centerScreen = widthDisplay / 2;
                centerX = centerScreen - elementWidhthHalf;
                defaultPosition();
                App.getInstance().getMainThreadHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(Mover.this.element != null){
                            Mover.this.element.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);

            }
        });
        this.isCanMove = true;
    }

    /**
     * Fires the click callback only when the release comes within DELTA_TIME of setDownForClick
     * and the element is near the middle. A centre at 53 percent gives 3 and clicks; at 56 it
     * gives 6 and does nothing.
     */
    private void isClick(float x, float y) {
        if (clickTime + DELTA_TIME > System.currentTimeMillis()) {
            int procent = getXPosInProcent() - FIFTY;
            if (Math.abs(procent) < CLICK_PROCENT_WORK) {
                if (click != null) {
                    click.run();
                }
            }
        }
    }

    public void setOnClickImage(Runnable click) {
        this.click = click;
    }

    /**
     * Marks the start of a possible tap. onTouch never calls this, so whoever handles touch down
     * must.
     */
    public void setDownForClick() {
        isClick = true;
        clickTime = System.currentTimeMillis();
    }

    /**
     * Detaches and reattaches this listener on the root, leaving it registered.
     */
    public void disableEnableTouch() {
        rootView.setOnTouchListener(null);
        rootView.setOnTouchListener(this);
    }

    public View.OnTouchListener getOnTouchListener() {
        return this;
    }

    public void setOnProcentPositionElement(
            OnProcentPositionElement onProcentPositionElement) {
        this.onProcentPositionElement = onProcentPositionElement;
    }

    public void setOnLikeDislike(OnLikeDislike onLikeDislike) {
        this.onLikeDislike = onLikeDislike;
    }

    /**
     * Rotation passed to listeners is percent / 2.1, so 21 gives 10.0. A 0 is replaced by 1, so
     * the result is never exactly 0 (about 0.48).
     */
    private float getRotate(int procentX) {
        if (procentX == 0){
            procentX = 1;
        }
        float xRotate = procentX / ROOTATE_SLOWER_X;
        return xRotate;
    }

    /**
     * Stretches the ±25 sensitive span to ±100 and clamps beyond it: 10 gives 10 / 0.25 = 40, 30
     * gives 100, -25 gives -100.
     */
    private int getProcPosForLikeDislike(int percent) {
        if (percent == 0) {
            return 0;
        }
        if (percent >= SENSITIVE_PART) {
            return ONE_HUNDRED;
        } else if (percent <= SENSITIVE_PART_NEGATIVE) {
            return -ONE_HUNDRED;
        } else {
            return (int) (percent / ((float) SENSITIVE_PART / (float) ONE_HUNDRED));
        }
    }

    /**
     * Centre of the element as a percentage of screen width: (leftMargin + half width) / (width /
     * 100). With width 1080, half 300 and leftMargin 240 this is 540 / 10.8 = 50. A left margin of
     * exactly 0 is also reported as 50.
     */
    private int getXPosInProcent() {
        int procent = FIFTY;
        if (elementLayoutParams.leftMargin != 0) {
            try {
                procent = (int) ((elementLayoutParams.leftMargin + elementWidhthHalf) / (widthDisplay / 100f));
            } catch(ArithmeticException e) {
                procent = FIFTY;
            }
        }
        return procent;
    }

    /**
     * Always returns true so the root keeps receiving the rest of the gesture. While isCanMove is
     * false every event is swallowed unhandled.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isCanMove) {
            switch (event.getAction()) {
                // A cancelled gesture is settled like a release without a fling.
                case MotionEvent.ACTION_CANCEL:
                    if (isClick) {
                        isClick(event.getX(), event.getY());
                    }
                    onDragEnd();
                    break;
                case MotionEvent.ACTION_UP:
                    if (gestureDetector != null) {
                        // On release a true result comes from onFling accepting the velocity. The
                        // element then flies toward the side its centre is already on, whatever
                        // the fling's sign.
                        if (gestureDetector.onTouchEvent(event)) {
                            isCanMove = false;
                            int procent = getXPosInProcent() - FIFTY;
                            if (procent >= 0) {
                                // Carries the centre to 105 percent of the width plus half the
                                // element, putting it wholly off the right edge. Width 1080, half
                                // 300, procent 10: 0.45 × 1080 + 300 = 786.
                                float fraction = (FIFTY - procent) / (float) ONE_HUNDRED;
                                fraction += DELTA_INACCURACY;
                                int way = (int) (widthDisplay * fraction);
                                way += elementWidhthHalf;
                                startAnimation(way, true, true);
                            } else {
                                // Mirror for the left: procent -10 gives -(0.40 + 0.05) × 1080 -
                                // 300 = -786, leaving the right edge at -54.
                                float fraction = (((procent + FIFTY) / (float) ONE_HUNDRED) + DELTA_INACCURACY) * -1;
                                int way = (int) (widthDisplay * fraction);
                                way -= elementWidhthHalf;
                                startAnimation(way, false, true);
                            }
                        } else {
                            if (isClick) {
                                isClick(event.getX(), event.getY());
                            }
                            onDragEnd();
                        }
                    }
                    break;
                // Down and move events feed the detector, whose onScroll drags the element.
                default:
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Puts the element back at centerX with zero vertical margins and re-enables dragging. It is
     * the last step of every animation and of the first layout.
     */
    public void defaultPosition() {
        elementLayoutParams.leftMargin = centerX;
        elementLayoutParams.bottomMargin = 0;
        elementLayoutParams.rightMargin = centerX;
        elementLayoutParams.topMargin = 0;
        element.setLayoutParams(elementLayoutParams);
        isCanMove = true;
        if (onProcentPositionElement != null) {
            onProcentPositionElement.onDefaultState();
        }
    }

    /**
     * Fly-out to the right without a drag. The distance assumes the element starts centred: 0.55 ×
     * 1080 + 300 = 894 px.
     */
    public void onLikeAnimation() {
        isCanMove = false;
        float fraction = (FIFTY / (float) ONE_HUNDRED) + DELTA_INACCURACY;
        int way = (int) (widthDisplay * fraction);
        way += elementWidhthHalf;
        startAnimation(way, true, true);
    }

    /**
     * Same distance as onLikeAnimation, negated, toward the left.
     */
    public void onDislikeAnimation() {
        isCanMove = false;
        float fraction = (FIFTY / (float) ONE_HUNDRED) + DELTA_INACCURACY;
        // чтоб в минус пошло
        fraction *= -1;
        int way = (int) (widthDisplay * fraction);
        way -= elementWidhthHalf;
        startAnimation(way, false, true);
    }

    // procent: 0 - по центру, Если + вправо, Если - влево
    private void onDragEnd() {
        isCanMove = false;
        isClick = false;
        int procent = getXPosInProcent() - FIFTY;

        if (procent > SENSITIVE_PART) {//Like
            float fraction = (FIFTY - procent) / (float) ONE_HUNDRED;
            fraction += DELTA_INACCURACY;
            int way = (int) (widthDisplay * fraction);
            way += elementWidhthHalf;
            startAnimation(way, true, true);
        } else if (procent >= 0 && procent <= SENSITIVE_PART) {//Exit
            // Slides left by the offset itself: procent 10 on 1080 px gives 108 px, from 60 to 50
            // percent. Procent 0 gives no steps and finishes at once.
            float fraction = procent / (float) ONE_HUNDRED;
            int way = (int) (widthDisplay * fraction);
            startAnimation(way, false, false);
        } else if (procent < 0 && procent >= SENSITIVE_PART_NEGATIVE) {//Exit
            float fraction = procent / (float) ONE_HUNDRED;
            int way = (int) (widthDisplay * fraction);
            // The offset is negative here; startAnimation uses only its magnitude, and isRight
            // supplies the direction.
            startAnimation(way, true, false);
        } else if (procent < SENSITIVE_PART_NEGATIVE) {//Dislike
            float fraction = (((procent + FIFTY) / (float) ONE_HUNDRED) + DELTA_INACCURACY) * -1;
            int way = (int) (widthDisplay * fraction);
            way -= elementWidhthHalf;
            startAnimation(way, false, true);
        }
    }

    /**
     * Each step runs on the element's UI thread. Left and right margins shift oppositely, so their
     * sum stays constant, and listeners get the position after the shift.
     */
    private void moveTo(final boolean isRight, final int stepY) {
        element.post(new Runnable() {

            @Override
            public void run() {
                if (isRight) {
                    elementLayoutParams.leftMargin += STEP_PX;
                    elementLayoutParams.rightMargin -= STEP_PX;
                } else {
                    elementLayoutParams.leftMargin -= STEP_PX;
                    elementLayoutParams.rightMargin += STEP_PX;
                }
                int percent = getXPosInProcent() - FIFTY;
                element.setLayoutParams(elementLayoutParams);
                if (onProcentPositionElement != null) {
                    onProcentPositionElement.onMovedItemAnimation(percent, getProcPosForLikeDislike(percent), isRight, getRotate(percent));
                }
            }
        });
    }

    /**
     * Moves the element |wayLength| / STEP_PX whole steps from a new thread, posting one moveTo
     * roughly every millisecond; any remainder under one step is dropped. With STEP_PX 18, 786 px
     * gives 43 steps, or 774 px.
     */
    private void startAnimation(final int wayLength,
                                final boolean isRight, final boolean isNotDefaultState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int step = wayLength / STEP_PX;
                if (step < 0) {
                    step = step * -1;
                }
                int stepY = 0;
                if (elementLayoutParams.bottomMargin != 0 && step != 0) {
                    stepY = elementLayoutParams.bottomMargin / step;
                }
                for (int i = 0; i < step; i++) {
                    if (element != null) {
                        moveTo(isRight, stepY);
                    }
                    try {
                        Thread.sleep(PAUSE_STEP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                // Posted to the same queue after every step, so it runs once all steps are
                // applied. It reports like, dislike or default state, then re-centres the element.
                element.post(new Runnable() {

                    @Override
                    public void run() {
                        if (onLikeDislike != null) {
                            if (isNotDefaultState) {
                                if (isRight) {
                                    onLikeDislike.onLikeItem();
                                } else {
                                    onLikeDislike.onDislikeItem();
                                }
                            } else {
                                onLikeDislike.onDefaultState();
                            }
                        }
                        defaultPosition();
                    }
                });
            }
        }).start();
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling counts only above 5000 px/s in either horizontal direction; vertical speed
            // is ignored.
            if (velocityX < FLIP_LEFT || velocityX > FLIP_RIGHT) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // distanceX and distanceY are the previous minus the current finger position, so the
            // element follows the finger at half speed. A 20 px move right gives distanceX -20,
            // leftMargin +10 and rightMargin -10. The compound assignment narrows the float to
            // int.
            elementLayoutParams.bottomMargin += distanceY / 2;
            elementLayoutParams.topMargin -= distanceY / 2;
            elementLayoutParams.leftMargin -= distanceX / 2;
            elementLayoutParams.rightMargin += distanceX / 2;
            element.setLayoutParams(elementLayoutParams);

            if (onProcentPositionElement != null) {
                int procent = getXPosInProcent() - FIFTY;
                onProcentPositionElement.onMovedItemTouch(procent, getProcPosForLikeDislike(procent), getRotate(procent));
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };


}
