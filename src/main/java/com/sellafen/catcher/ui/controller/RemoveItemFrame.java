/*
 * A list row that inflates the wish-list item layout into itself and binds an Item's name, price,
 * condition and category. It also shows a review or rejected badge, following sell-list or
 * wish-list rules. Initialisation attaches a CustomMoverHorizontal to the delete frame and listens
 * for its drag outcome. Success clears the selected flag, while a return to default state marks
 * the row selected and reports its bound position to MoveBack. Item ids, like ids and review or
 * rejected flags are stored as view tags for the listener set through setOnClickItems. setSellList
 * has to be called before binding, because it chooses which badge rules apply.
 */
package com.sellafen.catcher.ui.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.model.Item;

public class RemoveItemFrame extends FrameLayout  {
    /**
     * Loaded once when the class loads, from the application context, and shared by every row.
     */
    public static final Drawable REVIEW = App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.indicator_review);
    public static final Drawable REJECTED = App.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.indicator_rejected);
    private ViewHolder viewHolder;
    private CustomMoverHorizontal customMover;
    private boolean isSelected = false;
    /**
     * Chooses sell-list badge rules over wish-list rules in onBindViewHolder; false means wish
     * list.
     */
    private boolean isSellList = false;
    private MoveBack moveBack;
    /**
     * Field initializers run after the superclass constructor, so getContext() already works here,
     * before initializeView.
     */
    private final String EURO = getContext().getString(R.string.euro);

    public void setSellList(boolean isSellList) {
        this.isSellList = isSellList;
    }

    public RemoveItemFrame(Context context) {
        super(context);
        initializeView(context);
    }

    public RemoveItemFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public RemoveItemFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21.
     */
    @SuppressLint("NewApi")
	public RemoveItemFrame(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initializeView(context);
    }

    private void initializeView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this frame.
        // viewHolder.rootView is therefore the row itself, and hiding it hides the whole row.
        View elementView = inflater.inflate(R.layout.item_whishlist_element, this);
        FrameLayout buyFrame = (FrameLayout) elementView.findViewById(R.id.item_wishlist_frame_delete);
        // Built before the view holder, but its callbacks read viewHolder only when a drag ends.
        customMover = new CustomMoverHorizontal(this, buyFrame, false);
        viewHolder = new ViewHolder(elementView);
        customMover.setOnDragFinal(new OnDragFinal() {

            @Override
            public void onSuccess() {
                isSelected = false;
                inVisibileButton();
            }

            @Override
            public void onDefaultState() {
                // Back in default state the row counts as selected, and its last bound position
                // goes to MoveBack.
                isSelected = true;
                if (moveBack != null) {
                    moveBack.moveBack(viewHolder.possition);
                }
                visibileButton();
            }
        });
        inVisibileButton();
    }

    public void setOnClickItems(OnClickListener onClick) {
        // One listener serves the delete icon and the whole row; both carry the item id tag so the
        // listener can tell which item was hit.
        viewHolder.btnDelete.setOnClickListener(onClick);
        viewHolder.rootView.setOnClickListener(onClick);
    }

    /**
     * A null item hides the whole row; a wish-list row hidden for a missing like is shown again
     * once bound with its like.
     */
    public void onBindViewHolder(Item item, int possition) {
        if (item != null) {
            viewHolder.possition = possition;
            viewHolder.rootView.setTag(R.id.tag_id, item.getItemId());
            viewHolder.textViewTitle.setText(item.getName());
            // The price is truncated, not rounded: 19.99 shows as 19 followed by the euro string.
            viewHolder.textViewPrice.setText((int) item.getPrice() + EURO);
            viewHolder.btnDelete.setTag(R.id.tag_id, item.getItemId());
            // The delete icon also carries the like id beside the item id.
            viewHolder.btnDelete.setTag(R.id.tag_like_id, item.getLikeId());

            if (item.isUsed()) {
                viewHolder.textViewUsed.setText(getContext().getString(R.string.state_used));
            } else {
                viewHolder.textViewUsed.setText(getContext().getString(R.string.state_new));
            }
            viewHolder.textCategory.setText(item.getCategoryName());
            if (isSellList) {
                setVisibilityOfLabelsForSellList(item);
            } else {
                setVisibilityOfLabelsForWishList(item);
            }
        } else {
            viewHolder.rootView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
	private void setVisibilityOfLabelsForWishList(Item item) {
        // An item with no like record hides the row; a later bind with likes shows it again.
        if (item.getLikes() == null) {
            viewHolder.rootView.setVisibility(View.GONE);
        } else {
            if (viewHolder.rootView.getVisibility() == (View.GONE) || viewHolder.rootView.getVisibility() == (View.INVISIBLE)) {
                viewHolder.rootView.setVisibility(View.VISIBLE);
            }
            // In review means the like is neither declined nor confirmed; & evaluates both calls.
            boolean inReview = !item.getLikes().isDeclined() & !item.getLikes().isConfirmed();
            if (inReview) {
                if (viewHolder.textViewNotification.getVisibility() == (View.GONE) || viewHolder.textViewNotification.getVisibility() == (View.INVISIBLE)) {
                    viewHolder.textViewNotification.setVisibility(View.VISIBLE);
                }
                viewHolder.textViewNotification.setText(getContext().getString(R.string.label_review));
                // setBackground exists from API 16 (JELLY_BEAN); older platforms use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.textViewNotification.setBackgroundDrawable(REVIEW);
                } else {
                    viewHolder.textViewNotification.setBackground(REVIEW);
                }
                // tag_in_review is rewritten on every wish-list bind, so a reused row gets a
                // current value.
                viewHolder.rootView.setTag(R.id.tag_in_review, true);
            } else {
                viewHolder.rootView.setTag(R.id.tag_in_review, false);
                if (viewHolder.textViewNotification.getVisibility() == (View.VISIBLE)) {
                    viewHolder.textViewNotification.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressLint("NewApi")
	private void setVisibilityOfLabelsForSellList(Item item) {
        // Rejected is checked before review, while an approved item hides the badge and clears
        // both flag tags.
        if (!item.isApproved()) {
            if (viewHolder.textViewNotification.getVisibility() == (View.GONE) || viewHolder.textViewNotification.getVisibility() == (View.INVISIBLE)) {
                viewHolder.textViewNotification.setVisibility(View.VISIBLE);
            }
            if (item.isRejected()) {
                viewHolder.textViewNotification.setText(getContext().getString(R.string.label_rejected));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.textViewNotification.setBackgroundDrawable(REJECTED);
                } else {
                    viewHolder.textViewNotification.setBackground(REJECTED);
                }
                viewHolder.rootView.setTag(R.id.tag_rejected, true);
                viewHolder.rootView.setTag(R.id.tag_rejected_reason, item.getRejectedReason());
                viewHolder.rootView.setTag(R.id.tag_in_review, false);
            } else {
                // Reached only for items neither approved nor rejected, so the review badge is
                // shown and the rejected tag cleared.
                boolean inReview = !item.isRejected() & !item.isApproved();
                if (inReview) {
                    viewHolder.textViewNotification.setText(getContext().getString(R.string.label_review));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.textViewNotification.setBackgroundDrawable(REVIEW);
                    } else {
                        viewHolder.textViewNotification.setBackground(REVIEW);
                    }
                    viewHolder.rootView.setTag(R.id.tag_in_review, true);
                    viewHolder.rootView.setTag(R.id.tag_rejected, false);
                }
            }
        } else {
            viewHolder.rootView.setTag(R.id.tag_in_review, false);
            viewHolder.rootView.setTag(R.id.tag_rejected, false);
            if (viewHolder.textViewNotification.getVisibility() == (View.VISIBLE)) {
                viewHolder.textViewNotification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image slot for callers that load the item picture; its background holds the loading
     * animation.
     */
    public ImageView getImage() {
        return viewHolder.imageMain;
    }

    public void setInformation() {
    }

    public void visibileButton() {
    }


    public void inVisibileButton() {
    }

    /**
     * Returns this row's own flag, set by drag outcomes and isSelected(boolean), not View's
     * selected state.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public CustomMoverHorizontal getCustomMover() {
        return customMover;
    }

    public void isSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Looks up the row's child views once; possition holds the position from the last non-null
     * bind.
     */
    private class ViewHolder {

        private View rootView;
        private TextView textViewTitle;
        private ImageView imageMain;
        private AnimationDrawable animation;
        private TextView textViewPrice;
        private TextView textViewUsed;
        private TextView textCategory;
        private ImageView btnDelete;
        private TextView textViewNotification;
        protected int possition;

        public ViewHolder(View tempView) {
            rootView = tempView;
            textViewTitle = (TextView) tempView.findViewById(R.id.wishlist_item_name);
            imageMain = (ImageView) tempView.findViewById(R.id.wishlist_image);
            // The background must be an animation-list for the cast to AnimationDrawable to
            // succeed; startAnimation runs it.
            imageMain.setBackgroundResource(R.drawable.loading_small_anim);
            animation = ((AnimationDrawable) imageMain.getBackground());
            textViewPrice = (TextView) tempView.findViewById(R.id.wishlist_price_tv);
            textViewUsed = (TextView) tempView.findViewById(R.id.wishlist_used);
            textCategory = (TextView) tempView.findViewById(R.id.wishlist_category_name);
            btnDelete = (ImageView) tempView.findViewById(R.id.wishlist_delete_item);
            textViewNotification = (TextView) tempView.findViewById(R.id.wishlist_textView_notification);
        }
    }

    public void setMoveBack(MoveBack moveBack) {
        this.moveBack = moveBack;
    }

    /**
     * Starts the loading animation set up in ViewHolder.
     */
    public void startAnimation() {
        viewHolder.animation.start();
    }
}
