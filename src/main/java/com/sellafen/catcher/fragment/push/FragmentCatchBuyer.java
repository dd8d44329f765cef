/*
 * Shows a notice that a buyer liked the user's item, with the item photo, the buyer's avatar, the
 * item's name, condition and price, and buttons to contact the buyer or go back. onCreateView
 * takes the item and like ids from the arguments and reads the cached item and buyer from
 * DataHolder. When online it requests RC_API_GET_ITEM_LIKES and renders in onReciverCallBack after
 * re-reading item, like and buyer. When offline it renders the cached data at once. itemLike is
 * only filled by that callback, so the contact button stays inactive offline.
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
import com.sellafen.catcher.model.ItemLikes;
import com.sellafen.catcher.model.User;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentCatchBuyer extends BaseFragment implements View.OnClickListener {

	private OctagonImageView imageItem;

	private OctagonImageView imageBuyer;

	private TextView tvPrice;

	private TextView tvName;

	private TextView tvState;

	private Button btnContactBuyer;

	private Button btnKeepPlaying;

	/**
	 * Kept so onReciverCallBack can look up the refreshed item in DataHolder.
	 */
	private long itemId;

	/**
	 * Used to find both the like and its buyer in DataHolder.
	 */
	private long likeId;

	private Item item;

	private User buyer;

	/**
	 * Stays null until the likes callback; while it is null the contact button keeps half alpha
	 * and has no listener.
	 */
	private ItemLikes itemLike;

	private AnimationDrawable animationItem;

	private AnimationDrawable animationUser;

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_catch_buyer, container, false);
		
		imageItem = (OctagonImageView) rootView
				.findViewById(R.id.fr_catch_buyer_imgView_item);

		imageBuyer = (OctagonImageView) rootView.findViewById(R.id.fr_catch_buyer_imgView_seller);
		
		imageItem.setBackgroundResource(R.drawable.loading_big_anim);

	    animationItem = (AnimationDrawable) imageItem.getBackground();
		
		imageBuyer.setBackgroundResource(R.drawable.loading_big_anim);

	    animationUser = (AnimationDrawable) imageBuyer.getBackground();
		
		tvPrice = (TextView) rootView
				.findViewById(R.id.fr_catch_buyer_textView_item_price);
		
		tvName = (TextView) rootView.findViewById(R.id.fr_catch_buyer_textView_item_name);
		
		tvState = (TextView) rootView.findViewById(R.id.fr_catch_buyer_textView_item_state);
		
		btnContactBuyer = (Button) rootView.findViewById(R.id.fr_catch_buyer_btn_send_message);
		
		btnKeepPlaying = (Button) rootView.findViewById(R.id.fr_catch_buyer_btn_keep_playing);
		
		// Both buttons start dimmed and without listeners; showNotification restores full alpha
		// and attaches them.
		btnContactBuyer.setAlpha(0.5f);
		
		btnKeepPlaying.setAlpha(0.5f);
		
		if (getArguments() != null) {
			itemId = getArguments().getLong(KEY_ITEM_ID);
			likeId = getArguments().getLong(KEY_LIKE_ID);
			item = DataHolder.getInstance().getItemOnId(itemId);
			buyer = DataHolder.getInstance().getUserOnLikeId(likeId);
			// Online, rendering waits for the service callback; offline, it uses whatever
			// DataHolder already cached.
			if (isInternetConnection()) {
				Intent intent = App.getInstance().getNormalIntentForService();
				intent.putExtra(KEY_ITEM_ID, itemId);
				sendService(RC_API_GET_ITEM_LIKES, intent);
			} else
				setDataInView();

		} else 
			back();
		lockDrawerLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		rootView = null;
		animationItem = null;
		animationUser = null;
		// The views are null when the fragment is destroyed without its view ever being created.
		if (imageItem != null) imageItem.setImageDrawable(null);
		if (imageBuyer != null) imageBuyer.setImageDrawable(null);
		imageItem = null;
		imageBuyer = null;
		buyer = null;
		super.onDestroy();
	}

	private void setDataInView() {

		// Both the item and the buyer are needed; if either is missing, only a connection-failure
		// toast appears.
		if (item != null && buyer != null)
			showNotification();
		else
			sendMessageToast(App.getInstance().getResources()
					.getString(R.string.server_connection_failed));
	}

	private void showNotification() {

		if (itemLike != null) {
			btnContactBuyer.setAlpha(1.0f);
			btnContactBuyer.setOnClickListener(this);
		}
		
		btnKeepPlaying.setAlpha(1.0f);
		
		btnKeepPlaying.setOnClickListener(this);
		
		if (item != null && item.getMainPhoto() != null && item.getMainPhoto().getImageUrl().length() >1 )
		{
			animationItem.start();
				// The image is loaded at the smaller side of the view, e.g. 300×200 gives 200.
				int width = imageItem.getWidth() > imageItem.getHeight() ? imageItem.getHeight() : imageItem.getWidth();
				// The cache key is the photo id plus a suffix, keeping this stroked variant apart
				// from others of the same photo.
				LoaderCacheImage.loadImageCr(imageItem, item.getMainPhoto().getImageUrl(), item
					.getMainPhoto().getPhotoId() + PHOTO_ITEM_SUFFICS_BIG_WHITE_STROKE, width, 
					imageItem.getStroleColor(), imageItem.getStrokeWidth());
		}

		if (buyer != null && buyer.getAvatarUrl() != null && buyer.getAvatarUrl().length() >1)
			{
				animationUser.start();
				int width = imageBuyer.getWidth() > imageBuyer.getHeight() ? imageBuyer.getHeight() : imageBuyer.getWidth();
				// Avatars have no photo id, so the URL plus a suffix is the cache key.
				LoaderCacheImage.loadImageCr(imageBuyer, buyer.getAvatarUrl()
						, buyer.getAvatarUrl() + PHOTO_USER_SUFFICS_BIG_WHITE_STROKE, width,  
						imageBuyer.getStroleColor(), imageBuyer.getStrokeWidth());
			}
			else
				imageBuyer.setImageBitmap(PERSON_UNKNOWN);
			
			if (item != null) {
				tvName.setText(item.getName());
				if (item.isUsed())
					tvState.setText(getString(R.string.state_used));
				else 
					tvState.setText(getString(R.string.state_new));
				
				// The price is cut to an int before formatting, e.g. 12.99 is shown as 12.
				tvPrice.setText(String.format(PRICE_IN_EURO, (int) item.getPrice()));
			}
	}

	@Override
	protected void onDestroyLoader() {
		super.onDestroyLoader();
	}

	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom){
		toolBarCustom.clearToolBar();
		toolBarCustom.setDrawerIndicator(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fr_catch_buyer_btn_send_message:
				// Opening the chat needs the buyer, the item and the like; without any of them
				// only a toast appears.
				if (buyer != null && item != null && itemLike != null) {
					long conversationId = itemLike.getConversationId();
					// A zero or negative id means the like has no conversation yet, so one is
					// looked up by item and buyer.
					if (conversationId <= 0) {
						conversationId = DataHolder.getInstance()
								.getConversationIdOnItemIdAndBuyerId(
										item.getItemId(), buyer.getUserId());
					}

					FragmentChat fragmentChat = getFragmentChat(conversationId
							, buyer.getUserId(), item == null ? "" : item.getName());
					
					// This screen is popped before the chat is added, so going back from the chat
					// skips it; a NullPointerException from back() is caught so the chat still
					// opens.
					try {
		        		back();
		        	} catch (NullPointerException e) {
		        		e.printStackTrace();
		        	}
					
					// Added to the back stack.
					replaceMainFragment(fragmentChat, true);

				} else 
					sendMessageToast(getString(R.string.server_connection_failed));
			
			break;
		case R.id.fr_catch_buyer_btn_keep_playing:
			back();
			break;
		}
	}
	
	@Override
	public void onReciverCallBack(int command, Intent data) {
		super.onReciverCallBack(command, data);
		switch (command) {
		case RC_API_GET_ITEM_LIKES:
			updateNotificationsDrawerFragment();
			// All three are re-read because the service stored fresh data in DataHolder.
			item = DataHolder.getInstance().getItemOnId(itemId);
			itemLike = DataHolder.getInstance().getItemLike(likeId);
			buyer = DataHolder.getInstance().getUserOnLikeId(likeId);
			setDataInView();
			break;
		}
	}
	
	private void back() {
		getFragmentManager().popBackStack();
	}
}
