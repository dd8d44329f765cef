/*
 * Shows a caught item next to its seller and lets the user either open a chat with that seller or
 * go back. Creation reads the item id and an optional conversation id from the arguments. When
 * online it asks the service for item details and fills the screen in onReciverCallBack; when
 * offline it fills the screen at once from the item cached in DataHolder. Both paths end in
 * setDataInView, which either fills the views and restores the buttons or shows a toast and pops
 * the back stack when the item or seller is missing.
 */
package com.sellafen.catcher.fragment.push;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.gui.OctagonImageView;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentCatchSeller extends BaseFragment implements View.OnClickListener {

	private TextView tvPrice, tvName, tvState;
	private Button btnContactSeller, btnKeepPlaying;
	private OctagonImageView imageItem, imageSeller;
	/**
	 * Filled from item.getUser(). After a detail response it falls back to a DataHolder lookup by
	 * the item's user id; the offline path has no such fallback.
	 */
	private User seller;
	private Item item;
	private AnimationDrawable animationItem, animationUser;

	/**
	 * conversationId stays 0 when the arguments carry none, and onClick then looks it up from the
	 * item and the current user.
	 */
	private long itemId, conversationId;

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fr_catch_seller, container, false);

		imageItem = (OctagonImageView) rootView.findViewById(R.id.fr_catch_seller_imgView_item);
		imageSeller = (OctagonImageView) rootView.findViewById(R.id.fr_catch_seller_imgView_buyer);

		imageItem.setBackgroundResource(R.drawable.loading_big_anim);
		animationItem = (AnimationDrawable) imageItem.getBackground();
		imageSeller.setBackgroundResource(R.drawable.loading_big_anim);
		animationUser = (AnimationDrawable) imageSeller.getBackground();

		tvPrice = (TextView) rootView.findViewById(R.id.fr_catch_seller_textView_item_price);
		tvName = (TextView) rootView.findViewById(R.id.fr_catch_seller_textView_item_name);
		tvState = (TextView) rootView.findViewById(R.id.fr_catch_seller_textView_item_state);

		btnContactSeller = (Button) rootView.findViewById(R.id.fr_catch_seller_btn_send_message);
		btnKeepPlaying = (Button) rootView.findViewById(R.id.fr_catch_seller_btn_keep_playing);

		// Half alpha marks the buttons as not ready. Only setDataInView sets them back to 1f.
		// Their listeners are attached below anyway, so onClick checks for nulls itself.
		btnContactSeller.setAlpha(0.5f);
		btnKeepPlaying.setAlpha(0.5f);

		if (getArguments() != null) {
			itemId = getArguments().getLong(KEY_ITEM_ID);
			conversationId = getArguments().getLong(KEY_CONVERSATION_ID, 0);
			// Cached copy. The online path replaces it with a fresh read once RC_API_ITEM_DETAIL
			// answers.
			item = DataHolder.getInstance().getItemOnId(itemId);
			if (isInternetConnection()) {
				final Intent intent = App.getInstance().getNormalIntentForService();
				intent.putExtra(KEY_ITEM_ID, itemId);
				// request a fresh copy of the item
				sendService(RC_API_ITEM_DETAIL, intent);
			} else {
				// Without a cached item, seller stays null, so setDataInView takes its failure
				// branch.
				if (item != null) {
					seller = item.getUser();
				}
				setDataInView();
			}
		} else {
			// Without arguments there is no item to show, so the fragment removes itself.
			back();
		}

		btnContactSeller.setOnClickListener(this);
		btnKeepPlaying.setOnClickListener(this);

		lockDrawerLayout();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Views and drawables are released here; onDestroy must not run setDataInView afterwards
		// or the image fields would be null. They are null already when the fragment is destroyed
		// without its view ever being created.
		rootView = null;
		animationItem = null;
		animationUser = null;
		if (imageItem != null) imageItem.setImageDrawable(null);
		if (imageSeller != null) imageSeller.setImageDrawable(null);
		imageItem = imageSeller = null;
		seller = null;
		super.onDestroy();
	}

	/**
	 * Needs both item and seller. If either is missing, the user gets a connection-failed toast
	 * and the screen is popped.
	 */
	private void setDataInView() {
		if (item != null && seller != null) {
			btnContactSeller.setAlpha(1f);
			btnKeepPlaying.setAlpha(1f);

			// Repeats the listener setup from onCreateView; the buttons' behaviour does not
			// change.
			btnContactSeller.setOnClickListener(this);
			btnKeepPlaying.setOnClickListener(this);
			int w;
			if (item.getMainPhoto() != null && item.getMainPhoto().getImageUrl() != null) {
				animationItem.start();
				// Side of the square the image is loaded at: the smaller of width and height. For
				// example, 300x200 gives 200.
				w = imageItem.getWidth() > imageItem.getHeight() ? imageItem.getHeight() : imageItem.getWidth();
				// The loader gets the photo id plus a size and stroke suffix, along with the
				// view's stroke colour and width.
				LoaderCacheImage.loadImageCr(imageItem, item.getMainPhoto().getImageUrl(), item.getMainPhoto().getPhotoId() + PHOTO_ITEM_SUFFICS_BIG_WHITE_STROKE, w, imageItem.getStroleColor(),
						imageItem.getStrokeWidth());
			}

			// A URL must have at least two characters. An empty or one-character value shows the
			// PERSON_UNKNOWN bitmap instead.
			if (seller.getAvatarUrl() != null && seller.getAvatarUrl().length() > 1) {
				animationUser.start();
				w = imageSeller.getWidth() > imageSeller.getHeight() ? imageSeller.getHeight() : imageSeller.getWidth();
				LoaderCacheImage.loadImageCr(imageSeller, seller.getAvatarUrl(), seller.getAvatarUrl() + PHOTO_USER_SUFFICS_BIG_WHITE_STROKE, w, imageSeller.getStroleColor(), imageSeller.getStrokeWidth());
			} else {
				imageSeller.setImageBitmap(PERSON_UNKNOWN);
			}
			tvName.setText(item.getName());
			if (item.isUsed()) {
				tvState.setText(getString(R.string.state_used));
			} else {
				tvState.setText(getString(R.string.state_new));
			}
			// Casting to int truncates the price before formatting, so 19.99 becomes 19.
			tvPrice.setText(String.format(PRICE_IN_EURO, (int) item.getPrice()));
		} else {
			sendMessageToast(getString(R.string.server_connection_failed));
			back();
		}
	}

	@Override
	protected void onDestroyLoader() {
		super.onDestroyLoader();
	}

	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom) {
		toolBarCustom.clearToolBar();
		toolBarCustom.setDrawerIndicator(false);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.fr_catch_seller_btn_send_message:
				User profile = DataHolder.getInstance().getCurrentUser();
				if (profile != null && seller != null && item != null) {
					long currentUserId = profile.getUserId();
					// A zero or negative id means no conversation was passed in. It is then looked
					// up with the current user as buyer of this item.
					if (conversationId <= 0) {
						conversationId = DataHolder.getInstance().getConversationIdOnItemIdAndBuyerId(item.getItemId(), currentUserId);
					}
					final FragmentChat fragment = getFragmentChat(conversationId, seller.getUserId(), item == null ? "" : item.getName());
					// Pops this screen first so that the chat replaces it rather than stacking on
					// it. The NullPointerException is caught so that the chat is still opened.
					try {
						back();
					} catch (final NullPointerException ex) {
						ex.printStackTrace();
					}
					replaceMainFragment(fragment, true);
				} else {
					sendMessageToast(getString(R.string.server_connection_failed));
				}
				break;
			case R.id.fr_catch_seller_btn_keep_playing:
				back();
				break;
		}

	}

	@Override
	public void onReciverCallBack(int command, Intent data) {
		super.onReciverCallBack(command, data);
		switch (command) {
			case RC_API_ITEM_DETAIL:
				// Reads the item again from DataHolder once the detail request answers, rather
				// than reading anything from the returned intent.
				item = DataHolder.getInstance().getItemOnId(itemId);
				if (item != null) {
					seller = item.getUser();
					// The item may arrive without its user, so the seller is looked up by the
					// item's user id.
					if (seller == null) {
						seller = DataHolder.getInstance().getUserOnId(item.getUserId());
					}
				}
				setDataInView();
				break;

		}
	}

	/**
	 * Pops the top entry of the fragment back stack. It is used for cancel, keep playing and every
	 * failure path.
	 */
	private void back() {
		getFragmentManager().popBackStack();
	}
}
