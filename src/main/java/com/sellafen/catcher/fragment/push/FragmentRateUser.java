/*
 * Lets the user give a star rating to the other party of a trade, then closes the trade and moves
 * to a list screen. The arguments name the user to rate, the item, an optional like id, a proposal
 * sentence and whether the current user is the buyer. On confirm, when the rating is at least one
 * whole star and the device is online, the rating is posted. The seller side also marks the item
 * sold in SQL and reports the sale to the service. Each side then shows a notification, clears the
 * stack, opens the sell list or the wishlist, and deletes the item locally.
 */
package com.sellafen.catcher.fragment.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.fragment.sell.FragmentSellList;
import com.sellafen.catcher.fragment.wish.FragmentWishlist;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.sql.EditorDataInSQL;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentRateUser extends BaseFragment implements View.OnClickListener {

	private RatingBar ratingBar;
	/**
	 * The user being rated, looked up by userId in DataHolder. When it is null the screen closes
	 * itself, and the confirm listener is never attached.
	 */
	private User entity;
	private ImageView imageMain;
	private AnimationDrawable animation;
	private long userId;
	private long itemId;
	private long likeId;
	/**
	 * Set by FragmentItemBought to true. When absent it defaults to false, which takes the seller
	 * branch on confirm.
	 */
	private boolean isBuyer;

	@Override
	public void onDestroy() {
		rootView = null;
		entity = null;
		ratingBar = null;
		// null when the fragment is destroyed without its view ever being created
		if (imageMain != null) imageMain.setImageDrawable(null);
		imageMain = null;
		animation = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fr_rate_user, container, false);

		TextView tvProposalSentence = (TextView) rootView.findViewById(R.id.fr_rate_user_tv_proposal);
		imageMain = (ImageView) rootView.findViewById(R.id.fr_rate_user_img_main);
		imageMain.setBackgroundResource(R.drawable.loading_big_anim);
		animation = (AnimationDrawable) imageMain.getBackground();

		ratingBar = (RatingBar) rootView.findViewById(R.id.fr_rate_user_ratingBar);
		TextView name = (TextView) rootView.findViewById(R.id.fr_rate_user_tv_name);
		Button btnConfirm = (Button) rootView.findViewById(R.id.fr_rate_user_confirm);

		// Reset so that a missing arguments bundle leaves entity null and triggers the pop below.
		entity = null;

		if (getArguments() != null) {
			itemId = getArguments().getLong(KEY_ITEM_ID);
			userId = getArguments().getLong(KEY_USER_ID);
			entity = DataHolder.getInstance().getUserOnId(userId);
			isBuyer = getArguments().getBoolean(KEY_IS_BUYER, false);
			// A default of 0 means unknown; onClick then resolves the like id from userId and
			// itemId.
			likeId = getArguments().getLong(KEY_LIKE_ID, 0);
		}
		if (entity != null) {
			// An avatar URL shorter than two characters falls back to the PERSON_UNKNOWN bitmap.
			if (entity.getAvatarUrl() != null && entity.getAvatarUrl().length() > 1) {
				animation.start();
				startBitmapLoader(entity.getAvatarUrl(), entity.getAvatarUrl() + PHOTO_USER_SUFFICS_BIG);
			} else {
				imageMain.setImageBitmap(PERSON_UNKNOWN);
			}
			// getArguments() cannot be null here, because entity is only set inside the arguments
			// branch.
			tvProposalSentence.setText(getArguments().getString(KEY_RATE_PROPOSAL));
			name.setText(entity.getUserName());
			btnConfirm.setOnClickListener(this);
		} else {
			getFragmentManager().popBackStack();
		}

		lockDrawerLayout();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom) {
		toolBarCustom.clearToolBar();
		toolBarCustom.showImage();
		toolBarCustom.setDrawerIndicator(false);
	}

	@Override
	protected void onDestroyLoader() {
		super.onDestroyLoader();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.fr_rate_user_confirm:
				// The rating is truncated to a whole number, so half a star counts as 0 and shows
				// the rank_user prompt. A rating of 3.5 is sent as 3.
				if ((int) ratingBar.getRating() > 0) {
					if (isInternetConnection()) {
						if (likeId == 0) {
							likeId = DataHolder.getInstance().getLikeItemId(userId, itemId);
						}
						final Intent intent = App.getInstance().getNormalIntentForService();
						intent.putExtra(KEY_USER_ID, userId);
						intent.putExtra(KEY_LIKE_ID, likeId);
						intent.putExtra(KEY_RATE_INT, (int) ratingBar.getRating());
						// send the rating
						sendService(RC_API_POST_RATING, intent);

						setEventClickButto("Rank");

						// The item is read before deleteItem at the end of this branch, so the
						// notifications can still use its name.
						Item item = DataHolder.getInstance().getItemOnId(itemId);

						if (!isBuyer) { //is seller
							// Only the seller marks the item sold in SQL and reports the sale.
							// userId is the buyer being rated, so it is sent as KEY_BUYER_ID.
							EditorDataInSQL.setItemSold(itemId);

							final Intent intentSendItemBought = App.getInstance().getNormalIntentForService();
							intentSendItemBought.putExtra(KEY_ITEM_ID, itemId);
							intentSendItemBought.putExtra(KEY_BUYER_ID, userId);
							// report the item as sold to this buyer
							sendService(RC_API_ITEM_SOLD, intentSendItemBought);

							showSellerNotification(item);
							// Both branches clear the stack before opening their list. The
							// previous trade screens are not kept underneath.
							clearAllStack();
							replaceMainFragment(new FragmentSellList(), false);
						} else { //is buyer
							showBuyerNotification(item);
							clearAllStack();
							replaceMainFragment(new FragmentWishlist(), false);
						}
						// Runs for both roles, after navigation has been requested.
						EditorDataInSQL.deleteItem(itemId);

					} else {
						showNoInternetMessage();
						// With no connection nothing is sent or deleted; the user sees a message
						// and leaves the screen.
						getFragmentManager().popBackStack();
					}
				} else {
					DialogNotification dialog = new DialogNotification(getActivity(), getString(R.string.rank_user));
					dialog.show();
				}
				break;
		}
	}

	private void showBuyerNotification(Item item) {
		// Falls back to the text without a name when the item or its name is missing.
		if (item != null && item.getName() != null) {
			DialogNotification dialog = new DialogNotification(getActivity(), String.format(getString(R.string.bought_from_user), item.getName()));
			dialog.show();
		} else {
			DialogNotification dialog = new DialogNotification(getActivity(), getString(R.string.bought_from_user_without_item_name));
			dialog.show();
		}
	}

	private void showSellerNotification(Item item) {
		if (item != null) {
			// entity is non-null here, because the confirm button only gets a listener when entity
			// was found.
			DialogNotification dialog = new DialogNotification(getActivity(), String.format(getString(R.string.sold_to_user), item.getName(), entity.getUserName()));
			dialog.show();
		} else {
			DialogNotification dialog = new DialogNotification(getActivity(), String.format(getString(R.string.sold_to_user_without_item_name), entity.getUserName()));
			dialog.show();
		}
	}

	@Override
	protected void setImageLoader(final Bitmap data) {
		// Stops the loading animation before showing a result. When no bitmap arrives, the LOADING
		// bitmap is shown instead.
		animation.stop();
		if (data != null) {
			imageMain.setImageBitmap(data);
		} else {
			imageMain.setImageBitmap(LOADING);
		}
	}

}
