/*
 * Fills an item card held in a frame passed in from outside: a lazily built ViewHolder finds the
 * image and text views in that frame, onBindViewHolder writes an Item's name, condition, price and
 * distance, and the image shows an animated loading background until a bitmap is set. Image clicks
 * go straight to a listener or, when a Mover is supplied, through that Mover, which is told of
 * each touch down and given a Runnable that calls the listener. The holder is created by the first
 * onBindViewHolder or setOnClickImgMain call, and getImageMain and startAnimation need it to
 * exist.
 */
package com.sellafen.catcher.ui.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.utils.DistanceUtil;

public class ItemBuyDetailsFrameNews extends FrameLayout {
    private FrameLayout itemDetailFrame;
    private ViewHolder viewHolder;
    public Mover mover;

    /**
     * Kept private, so outside code must use a constructor that supplies the frame the holder
     * reads from.
     */
    private ItemBuyDetailsFrameNews(Context context) {
        super(context);
    }

    private ItemBuyDetailsFrameNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ItemBuyDetailsFrameNews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemBuyDetailsFrameNews(Context context, FrameLayout tempFrame) {
        super(context);
        this.itemDetailFrame = tempFrame;
    }

    public ItemBuyDetailsFrameNews(Context context, FrameLayout tempFrame, Mover mover) {
        super(context);
        this.itemDetailFrame = tempFrame;
        this.mover = mover;
    }

    private class ViewHolder {
        private ImageView imageMain;
        private TextView itemName;
        private TextView itemIsUsed;
        private TextView itemPrice;
        private TextView itemDistance;
        private View rootView;
        private AnimationDrawable animation;

        /**
         * The image background is set to the loading drawable and read back as an
         * AnimationDrawable, so that resource must be an animation list; it stays still until
         * startAnimation.
         */
        public ViewHolder(View tempView) {
            rootView = tempView;
            imageMain = (ImageView) rootView.findViewById(R.id.fr_item_buy_new_imgView_main_image);
            imageMain.setBackgroundResource(R.drawable.loading_big_anim);
            animation = (AnimationDrawable) imageMain.getBackground();
            itemName = (TextView) rootView.findViewById(R.id.fr_item_buy_new_tv_item_name);
            itemIsUsed = (TextView) rootView.findViewById(R.id.fr_item_buy_new_tv_item_used);
            itemPrice = (TextView) rootView.findViewById(R.id.fr_item_buy_new_tv_item_price);
            itemDistance = (TextView) rootView.findViewById(R.id.fr_item_buy_new_tv_item_distance);
        }
    }

    /**
     * Does nothing before the holder exists; the bitmap is drawn over the animated background.
     */
    public void setBitmap(Bitmap bitmap) {
        if (viewHolder != null && viewHolder.imageMain != null)
            viewHolder.imageMain.setImageBitmap(bitmap);
    }

    /**
     * Instance initializers run after super(context), so getContext already returns the passed
     * context here.
     */
    private final String USED = getContext().getString(R.string.state_used);
    private final String NEW = getContext().getString(R.string.state_new);
    private final String EURO = getContext().getString(R.string.euro);

    public void onBindViewHolder(Item item) {

        if (viewHolder == null)
            viewHolder = new ViewHolder(itemDetailFrame);

        if (item != null) {
            viewHolder.itemName.setText(item.getName());

            if (item.isUsed())
                viewHolder.itemIsUsed.setText(USED);
            else
                viewHolder.itemIsUsed.setText(NEW);

            // The cast drops any fractional part before the currency string is appended.
            viewHolder.itemPrice.setText((int) item.getPrice() + EURO);

            // Distance text is left as it was when the item has no user.
            if (item.getUser() != null)
                viewHolder.itemDistance.setText(DistanceUtil.getDistanceShot(getContext(), item.getUser().getLat(),
                        item.getUser().getLng()));
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    public void setOnClickImgMain(final View.OnClickListener onClick) {
        if (viewHolder == null)
            viewHolder = new ViewHolder(itemDetailFrame);

        // Without a mover the listener is attached directly; with one, the click is routed through
        // the mover instead.
        if (mover == null)
            viewHolder.imageMain.setOnClickListener(onClick);
        else {
            mover.setOnClickImage(new Runnable() {
                @Override
                public void run() {
                    if (onClick != null)
                        onClick.onClick(viewHolder.imageMain);
                }
            });

            // Returning false leaves the touch unconsumed, so the image and its parents still
            // handle it; only down is reported to the mover.
            viewHolder.imageMain.setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mover.setDownForClick();
                            break;
                    }
                    return false;
                }
            });
        }

    }

    public ImageView getImageMain() {
        return viewHolder.imageMain;
    }

    public void startAnimation() {
        viewHolder.animation.start();
    }
}
