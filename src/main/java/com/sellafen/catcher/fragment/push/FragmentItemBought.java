/*
 * Asks the user to confirm whether they bought an item. "Yes" opens FragmentRateUser to rate the
 * item's owner, and "No" goes back. The item and a like id come from the arguments. The item is
 * either requested fresh from the service, with onReciverCallBack handling the answer, or read
 * from the DataHolder cache when offline; both paths end in setDataInView. The main photo is
 * loaded through the base class's startBitmapLoader, and the resulting bitmap arrives in
 * setImageLoader.
 */
package com.sellafen.catcher.fragment.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentItemBought extends BaseFragment implements View.OnClickListener {

	private ImageView imageMain, btnYes, btnNo;
	private TextView itemName, itemCategory, itemIsUsed, itemPrice;
	private AnimationDrawable animation;

	private Item item;
	private long itemId;
	/**
	 * Not used on this screen; it is only forwarded to FragmentRateUser.
	 */
	private long likeId;

	@Override
	public void onDestroy() {
		rootView = null;
		item = null;
		// The views are null when the fragment is destroyed without its view ever being created.
		if (imageMain != null) imageMain.setImageDrawable(null);
		imageMain = null;
		if (btnYes != null) btnYes.setImageDrawable(null);
		btnYes = null;
		if (btnNo != null) btnNo.setImageDrawable(null);
		btnNo = null;
		itemName = null;
		itemIsUsed = null;
		itemPrice = null;
		itemCategory = null;
		animation = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_item_bought, container, false);
		imageMain = (ImageView) rootView.findViewById(R.id.fr_item_bought_img_main);
		imageMain.setBackgroundResource(R.drawable.loading_big_anim);
		animation = (AnimationDrawable) imageMain.getBackground();

		btnYes = (ImageView) rootView.findViewById(R.id.fr_item_bought_img_sold_yes);
		btnNo = (ImageView) rootView.findViewById(R.id.fr_item_bought_img_sold_no);

		// Dimmed until data arrives. Unlike the seller screen, these buttons only get click
		// listeners in setDataInView, so they do nothing before the item is known.
		btnYes.setAlpha(0.5f);
		btnNo.setAlpha(0.5f);

		itemName = (TextView) rootView.findViewById(R.id.fr_item_bought_tv_name);
		itemCategory = (TextView) rootView.findViewById(R.id.fr_item_bought_tv_category);
		itemIsUsed = (TextView) rootView.findViewById(R.id.fr_item_bought_tv_used);
		itemPrice = (TextView) rootView.findViewById(R.id.fr_item_bought_tv_price);

		if (getArguments() != null) {
			itemId = getArguments().getLong(KEY_ITEM_ID);
			// getLong returns 0 when the key is absent. FragmentRateUser treats 0 as unknown and
			// looks the like id up itself.
			likeId = getArguments().getLong(KEY_LIKE_ID);

			if (isInternetConnection()) {
				final Intent intent = App.getInstance().getNormalIntentForService();
				intent.putExtra(KEY_ITEM_ID, itemId);
				// request a fresh copy of the item
				sendService(RC_API_ITEM_DETAIL, intent);
			} else {
				// When offline, the cached item is the only source. A null result leads
				// setDataInView to toast and pop.
				item = DataHolder.getInstance().getItemOnId(itemId);
				setDataInView();
			}

		} else {
			back();
		}

		lockDrawerLayout();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * A null item means neither the cache nor the detail request produced one, so the screen
	 * closes with a connection-failed toast.
	 */
	private void setDataInView() {
		if (item == null) {
			sendMessageToast(getString(R.string.server_connection_failed));
			back();
		} else {
			btnYes.setAlpha(1f);
			btnNo.setAlpha(1f);

			btnYes.setOnClickListener(this);
			btnNo.setOnClickListener(this);
			if (item.getMainPhoto() != null) {
				// The loading animation runs behind the image until setImageLoader stops it.
				animation.start();
				// The identifier passed to the loader is the photo id plus the big-size suffix.
				startBitmapLoader(item.getMainPhoto().getImageUrl(), item.getMainPhoto().getPhotoId() + PHOTO_ITEM_SUFFICS_BIG);
			}
			itemName.setText(item.getName());
			itemCategory.setText(item.getCategoryName());

			if (item.isUsed()) {
				itemIsUsed.setText(getString(R.string.state_used));
			} else {
				itemIsUsed.setText(getString(R.string.state_new));
			}

			// The price is truncated to whole units before formatting, so 9.5 shows as 9.
			itemPrice.setText(String.format(PRICE_IN_EURO, (int) item.getPrice()));
		}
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

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.fr_item_bought_img_sold_no:
				back();
				break;
			case R.id.fr_item_bought_img_sold_yes:
				// The owner id comes from the item, so rating is impossible without it; the user
				// gets a toast and the screen is popped.
				if (item != null) {
					final FragmentRateUser fragment = new FragmentRateUser();
					final Bundle args = new Bundle();
					args.putString(KEY_RATE_PROPOSAL, getString(R.string.fr_rate_seller));
					// The user rated here is the item's owner, that is, the seller.
					args.putLong(KEY_USER_ID, item.getUserId());
					args.putLong(KEY_ITEM_ID, itemId);
					args.putLong(KEY_LIKE_ID, likeId);
					args.putBoolean(KEY_IS_BUYER, true); //use to check if it's buyer or seller => to show correct notification after rating

					fragment.setArguments(args);
					// Clears every back stack entry before replacing, so this question screen is
					// not kept underneath the rating screen.
					clearAllStack();
					replaceMainFragment(fragment, false);
				} else {
					sendMessageToast(getString(R.string.server_connection_failed));
					back();
				}
				break;
		}

	}

	@Override
	public void onReciverCallBack(int command, Intent data) {
		super.onReciverCallBack(command, data);
		switch (command) {
			case RC_API_ITEM_DETAIL:
				// Reloads the item from DataHolder once the detail request answers; the contents
				// of the intent are not read.
				item = DataHolder.getInstance().getItemOnId(itemId);
				setDataInView();
				break;

		}
	}

	private void back() {
		getFragmentManager().popBackStack();
	}

}
