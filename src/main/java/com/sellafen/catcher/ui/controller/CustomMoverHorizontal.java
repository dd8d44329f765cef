/*
 * Turns horizontal drags on a root frame into changes of a second frame's layout width, then on
 * release animates that width down to zero or up to its measured full width. Touches reach
 * onTouch; moves go to a GestureDetector whose onScroll resizes the view, and up or cancel goes to
 * onDragEnd, which picks a direction and starts a background thread that posts pixel steps to the
 * UI thread. The animation ends in onSuccess (collapsed) or onDefaultState (expanded), which also
 * forward to an optional OnDragFinal listener. The dontMoved flag blocks dragging and new
 * animations while one runs, and sizes are measured once at first layout.
 */
package com.sellafen.catcher.ui.controller;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sellafen.catcher.App;

import java.util.concurrent.TimeUnit;

/**
 * Acts as its own OnDragFinal so the end of an animation resets local state before the outer
 * listener is told.
 */
public class CustomMoverHorizontal implements View.OnTouchListener, OnDragFinal {
    /**
     * Set while a release animation runs and cleared in onSuccess or onDefaultState; while set,
     * scrolling leaves the width alone and further releases start nothing.
     */
    private boolean dontMoved;

    private OnDragFinal onDragFinal;

    public void setOnDragFinal(OnDragFinal onDragFinal) {
        this.onDragFinal = onDragFinal;
    }

    private FrameLayout.LayoutParams paramsRootView;
    private LinearLayout.LayoutParams paramsDragView;
    private FrameLayout dragView;
    private FrameLayout rootViewForDrag;

    private int heaghtRoot;
    private int widthRoot;

    private int heaghtDragView;
    private int widthDragView;

    private int halfWidthDragView;
    private int halfWidthRoot;

    private static final int HALF = 50;

    private int DEFAULT_STATE_DONT_ANIM = 10;

    private GestureDetector gestureDetector;

    /**
     * Dragging needs both sizes from the first layout pass; until then they are zero and onScroll
     * only passes through.
     */
    private boolean isCanMoved() {
        if (heaghtRoot == 0 || heaghtDragView == 0)
            return false;

        if (dontMoved)
            return false;

        return true;
    }

    /**
     * True until the first scroll of a gesture; it makes the parent-intercept choice happen once
     * per gesture, and onTouch treats an up with it still set as a tap.
     */
    private boolean firstDown = true;

    /**
     * Uses the larger absolute component of the first scroll: |dy| 12 against |dx| 3 lets the
     * parent intercept, while a tie or horizontal movement keeps events here until onDragEnd hands
     * them back.
     */
    private void disableEnableTouchParent(float distanceX, float distanceY) {
        if (distanceY < 0) {
            distanceY *= (-1);
        }

        if (distanceX < 0) {
            distanceX *= (-1);
        }

        if (distanceY > distanceX) {
            rootViewForDrag.getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            rootViewForDrag.getParent().requestDisallowInterceptTouchEvent(true);
        }
        firstDown = false;

    }

    /**
     * Chooses which finger direction widens the drag view.
     */
    private boolean isLeftRight;

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (firstDown)
                disableEnableTouchParent(distanceX, distanceY);
            if (!isCanMoved())
                return super.onScroll(e1, e2, distanceX, distanceY);

            // GestureDetector reports distanceX as previous x minus current x, so a finger moving
            // right by 10 px gives -10; with isLeftRight the width grows by 10, otherwise it
            // shrinks by 10.
            if (isLeftRight)
                paramsDragView.width -= distanceX;
            else
                paramsDragView.width += distanceX;

            if (paramsDragView.width < 0)
                paramsDragView.width = 0;

            // Going past the measured width snaps to exactly full width instead of overshooting.
            if (paramsDragView.width > widthDragView) {
                onDefaultStateDragView();
            } else {
                dragView.setLayoutParams(paramsDragView);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };

    private static final int VELOCITY_LIMIT_ACCELERATION_RIGHT = -300;

    /**
     * Width as a whole percentage of the measured width, truncated: width 150 of 400 gives 150 /
     * 4.0 = 37.5, returned as 37; zero comes back when either width is zero.
     */
    private int getXPosInProcent() {
        //TODO нехорошо возвращать 0 в случае ошибки...
        int result = 0;

        if (widthDragView == 0 || paramsDragView.width == 0)
            return 0;
        try {
            result = (int) (paramsDragView.width / (widthDragView / 100f));
        } catch (ArithmeticException ar) {

        }

        return result;
    }

    /**
     * The threshold is 50 percent: below it the view animates closed by its current width,
     * otherwise it animates open by the remaining width. While an animation runs no other starts;
     * dontMoved stays set until its final callback runs on the UI thread.
     */
    private void onDragEnd() {
        // Gives interception back to the parent for the next gesture.
        rootViewForDrag.getParent().requestDisallowInterceptTouchEvent(false);
        int procentUp = getXPosInProcent();
        firstDown = true;
        // A release during a running animation only resets the gesture flags.
        if (dontMoved)
            return;

        dontMoved = true;
        // Width 300 of 400 is 75 percent, so it animates open by the remaining 100 px.
        if (HALF > procentUp) {
            startAnimation(paramsDragView.width, false);
        } else {
            startAnimation(widthDragView - paramsDragView.width, true);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // The raw action is compared, so only the plain up and cancel codes end a drag; every
        // other code, down included, feeds the detector.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
                // No scroll since the last release means the touch was a tap, so a click is
                // reported before the end handling.
                if (firstDown)
                    v.performClick();
                onDragEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                onDragEnd();
                break;
            default:
                if (gestureDetector != null)
                    gestureDetector.onTouchEvent(event);
                break;
        }
        // Consuming every event, down included, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Full width is the resting state; onDefaultState and overshooting drags both land here.
     */
    private void onDefaultStateDragView() {
        paramsDragView.width = widthDragView;
        dragView.setLayoutParams(paramsDragView);
    }

    private int slower = 1;

    protected static final long PAUSE_STEP = 3;

    /**
     * Runs when the collapse animation ends: clears dontMoved first so dragging works again,
     * forwards, then pins width to exactly zero, covering pixels the steps left over.
     */
    @Override
    public void onSuccess() {
        dontMoved = false;
        if (onDragFinal != null)
            onDragFinal.onSuccess();

        paramsDragView.width = 0;
        dragView.setLayoutParams(paramsDragView);
    }

    /**
     * Collapses without notifying any listener or touching dontMoved.
     */
    public void hideDeleted() {
        paramsDragView.width = 0;
        dragView.setLayoutParams(paramsDragView);
    }

    @Override
    public void onDefaultState() {
        dontMoved = false;
        if (onDragFinal != null)
            onDragFinal.onDefaultState();

        onDefaultStateDragView();
    }

    /**
     * Layout params are changed on the UI thread, so each step is posted there and applied in
     * posting order.
     */
    private void moveTo(final boolean isRight) {
        dragView.post(new Runnable() {
            @Override
            public void run() {
                if (isRight) {
                    paramsDragView.width += STEP_PX;
                } else
                    paramsDragView.width -= STEP_PX;

                dragView.setLayoutParams(paramsDragView);
            }
        });
    }

    private int STEP_PX = 4;

    /**
     * Runs wayLength / STEP_PX steps by integer division, each followed by a 3 ms sleep: wayLength
     * 150 gives 37 steps moving 148 px, and the final callback sets the exact end width. An
     * interrupt stops the steps early but still posts the callback, so dontMoved is cleared either
     * way.
     */
    private void startAnimation(final int wayLength, final boolean isRight) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < wayLength / STEP_PX; i++) {

                    if (dragView != null)
                        moveTo(isRight);

                    try {
                        TimeUnit.MILLISECONDS.sleep(PAUSE_STEP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // Expanding ends in onDefaultState, collapsing in onSuccess, both on the UI
                // thread.
                if (dragView != null)
                    dragView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isRight) {
                                onDefaultState();
                            } else {
                                onSuccess();
                            }
                        }
                    });
            }
        }).start();
    }

    /**
     * The drag view's layout params are cast to LinearLayout.LayoutParams, so its parent must be a
     * LinearLayout or the cast throws.
     */
    public CustomMoverHorizontal(FrameLayout rootViewForDrag, FrameLayout dragView, boolean isLeftRight) {
        this.dragView = dragView;
        this.rootViewForDrag = rootViewForDrag;
        this.isLeftRight = isLeftRight;
        this.rootViewForDrag.setOnTouchListener(this);

        // The detector is built in a task posted to the main thread; touches arriving before it
        // runs are dropped by onTouch's null check.
        App.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                gestureDetector = new GestureDetector(rootViewForDrag.getContext(), gestureListener);
            }
        });

        paramsDragView = (LinearLayout.LayoutParams) this.dragView.getLayoutParams();

        // Each layout listener removes itself, so sizes come from the first layout only and later
        // resizes are not picked up.
        this.rootViewForDrag.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                widthRoot = v.getWidth();
                heaghtRoot = v.getHeight();
                halfWidthRoot = halfWidthRoot / 2;
            }
        });


        this.dragView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                widthDragView = v.getWidth();
                heaghtDragView = v.getHeight();

                halfWidthDragView = widthDragView / 2;
                // Once the full width is known, the drag view is collapsed to zero and made
                // visible, so it starts hidden with a known target width.
                dragView.post(new Runnable() {
                    @Override
                    public void run() {
                        paramsDragView.width = 0;
                        dragView.setVisibility(View.VISIBLE);
                        dragView.setLayoutParams(paramsDragView);
                    }
                });
            }
        });
    }
}
