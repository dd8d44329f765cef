/*
 * Shows the buyers who liked one item, read from the DataHolder cache by the item id passed in the
 * fragment arguments. onCreateView wires the about button, contact button, yes/no images, main
 * image and the list adapter to one shared listener. It asks the service for fresh likes when
 * online, then calls getData, which chooses between a list for several buyers, a single-buyer
 * card, or the no-data layout. The listener routes by view id: confirm and decline send a service
 * request, update the local SQL store and redraw through getData, while other ids open chat, item
 * detail or user details. onReciverCallBack redraws when likes arrive, and setImageLoader receives
 * the avatar bitmap whose load setDataInView starts.
 */
package com.sellafen.catcher.fragment.sell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.BuyerListAdapterListView;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.FragmentUserDetails;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.utils.DateUtil;
import com.sellafen.catcher.utils.DistanceUtil;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentBuyersList extends BaseFragment {

	private ListView listView;
	private BuyerListAdapterListView buyerListAdapterListView;
	private LinearLayout linearLayotNoData, linearOneBuyer,
			linearConfirm;
	private TextView title, active, awayOnKM;
	private ImageView imageMain, imgYes, imgNo;
	private Button btnContctBuyer;
	private TextView name;
	private RatingBar ratingBar;
	/**
	 * Taken from the arguments and shown as the toolbar title by initializeToolBar.
	 */
	private String actionBarTitle;
	/**
	 * Keys every cache lookup, SQL update and service request in this fragment.
	 */
	private long itemId;
	/**
	 * Loader id destroyed in onDestroyLoader.
	 */
	private int idLoader = 100004;
	/**
	 * Reloaded from the cache on each getData call and null when the cache lacks the item;
	 * confirming and the new-buyer count depend on it.
	 */
	private Item item;
	/**
	 * Background of imageMain, started when an avatar load begins and stopped in setImageLoader.
	 */
	private AnimationDrawable animation;

	@Override
	public void onDestroy() {
		rootView = null;
		buyerListAdapterListView = null;
		listView = null;
		imageMain.setImageDrawable(null);
		imgYes.setImageDrawable(null);
		imgNo.setImageDrawable(null);
		imageMain = null;
		imgYes = null;
		imgNo = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_buyer_list, container, false);

		Button btnAbout = (Button) rootView
				.findViewById(R.id.fr_buyer_list_btn_about);

		listView = (ListView) rootView
				.findViewById(R.id.fr_buyer_list_list_view);

		// The adapter receives the same listener, so confirm, decline and chat clicks on list rows
		// go through the same onClick cases as the single-buyer card.
		buyerListAdapterListView = new BuyerListAdapterListView(
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), onClickListner);

		listView.setAdapter(buyerListAdapterListView);
		btnAbout.setOnClickListener(onClickListner);
		linearLayotNoData = (LinearLayout) rootView
				.findViewById(R.id.fr_buyer_linearLayoun_noData);
		title = (TextView) rootView.findViewById(R.id.fr_buyer_textView_mainTitle);
		linearOneBuyer = (LinearLayout) rootView.findViewById(R.id.fr_buyer_linearLayoun_oneBuyer);
		imageMain = (ImageView) rootView.findViewById(R.id.fr_buyer_list_img_main);
		// The loading animation is set as the background and kept in a field so it can be started
		// and stopped later.
		imageMain.setBackgroundResource(R.drawable.loading_big_anim);
		animation = (AnimationDrawable) imageMain.getBackground();
		name = (TextView) rootView.findViewById(R.id.fr_buyer_list_tv_name);
		awayOnKM = (TextView) rootView.findViewById(R.id.fr_buyer_list_tv_distance);
		active = (TextView) rootView.findViewById(R.id.fr_buyer_list_tv_active);
		btnContctBuyer = (Button) rootView.findViewById(R.id.fr_buyer_list_btn_contact_buyer);
		btnContctBuyer.setOnClickListener(onClickListner);
		ratingBar = (RatingBar) rootView.findViewById(R.id.fr_buyer_list_ratingBar);
		linearConfirm = (LinearLayout) rootView.findViewById(R.id.fr_buyer_list_linearLayoun_confirmLike);

		imgYes = (ImageView) rootView.findViewById(R.id.fr_buyer_list_imgView_yes);
		imgNo = (ImageView) rootView.findViewById(R.id.fr_buyer_list_imgView_no);
		imgYes.setOnClickListener(onClickListner);
		imgNo.setOnClickListener(onClickListner);
		imageMain.setOnClickListener(onClickListner);
		// Without arguments there is no item id, so the fragment removes itself from the back
		// stack.
		if (getArguments() != null) {
			actionBarTitle = getArguments().getString(KEY_ITEM_NAME);
			itemId = getArguments().getLong(KEY_ITEM_ID);
			// The request is sent only when online, but getData runs in either case and shows
			// whatever is cached now; onReciverCallBack redraws when the reply arrives.
			if (isInternetConnection()) {
				Intent intent = App.getInstance()
						.getNormalIntentForService();
				intent.putExtra(KEY_ITEM_ID, itemId);
				sendService(RC_API_GET_ITEM_LIKES, intent);
			}
			getData();
		} else {
			getFragmentManager().popBackStack();
		}
		lockDrawerLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Each case pairs an id from this layout with an id from a list row. The tags carry the ids:
	 * tag_id holds the like id for yes/no and the user id for the default case.
	 */
	View.OnClickListener onClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fr_buyer_list_btn_about:
				FragmentSellListDetail fragment = new FragmentSellListDetail();
				Bundle args = new Bundle();
				args.putLong(KEY_ITEM_ID, itemId);
				fragment.setArguments(args);
				replaceMainFragment(fragment, true);
				break;
			case R.id.fr_buyer_list_btn_contact_buyer:
			case R.id.item_buyers_listview_element_linear_layout_confirmed:
				// Conversation and recipient ids come from the tags set in setDataInView or by the
				// adapter; the chat title falls back to an empty string when the item is not
				// cached.
				FragmentChat fraChat = BaseFragment.getFragmentChat((Long) v.getTag(R.id.tag_conversation_id), (Long)v.getTag(R.id.tag_recipient_id), item == null ? "" : item.getName());
				replaceMainFragment(fraChat, true);
				break;
			case R.id.fr_buyer_list_imgView_no:
			case R.id.item_buyers_listview_element_not_conf_btn_no:
				if (isInternetConnection()) {
					Intent intentDeclained = App.getInstance()
							.getNormalIntentForService();
					intentDeclained.putExtra(KEY_LIKE_ID, ((Long) v.getTag(R.id.tag_id)).longValue());
					sendService(RC_API_PUT_ITEM_LIKE_DECLINED, intentDeclained);

					// The local store is changed right away instead of waiting for the service
					// reply, so the getData call below already shows the declined buyer removed.
					EditorDataInSQL.setItemLikeDeclined((Long) v.getTag(R.id.tag_id));
					// The stored new-buyer count is set to one less than the cached item's count;
					// with no item in the cache it is left alone.
					if (item != null)
						EditorDataInSQL.decreaseNewBuyers(itemId, 	item.getNewBuyersCount()-1 );
					updateNotificationsDrawerFragment();
					BaseFragment.setEventClickButto("The user is declined");
					getData();

				}else{
					showNoInternetMessage();
				}
				break;
			case R.id.fr_buyer_list_imgView_yes:
			case R.id.item_buyers_listview_element_not_conf_btn_yes:
				// Confirming needs both a connection and a cached item, because the new-buyer
				// count is read from the item; when either is missing, the same no-internet dialog
				// is shown.
				if (isInternetConnection()&&item!=null) {
					Intent intentConfirmed = App.getInstance()
							.getNormalIntentForService();
					intentConfirmed.putExtra(KEY_LIKE_ID, ((Long) v.getTag(R.id.tag_id)).longValue());
					intentConfirmed.putExtra(KEY_BUYER_ID, ((Long) v.getTag(R.id.tag_buyer_id)).longValue());
					intentConfirmed.putExtra(KEY_ITEM_ID, itemId);

					sendService(RC_API_PUT_ITEM_LIKE_CONFIRMED, intentConfirmed);
					EditorDataInSQL.setItemLikeConfirmed((Long) v.getTag(R.id.tag_id));
					// An item with 3 new buyers has its stored count set to 2.
					EditorDataInSQL.decreaseNewBuyers(itemId, 	item.getNewBuyersCount()-1 );
					updateNotificationsDrawerFragment();
					BaseFragment.setEventClickButto("The user is confirmed");
					getData();
				}else{
					DialogNotification dialog = new DialogNotification(
							getActivity(),
							getString(R.string.no_internet_try_later));
					dialog.show();
				}
				break;

			// Any other id, including imageMain, opens the user details, with tag_id read as the
			// user id; setDataInView puts the buyer's user id there for imageMain.
			default:
				FragmentUserDetails fragmentUserDetails = new FragmentUserDetails();
				Bundle argsBauyer = new Bundle();
				argsBauyer.putLong(KEY_USER_ID, (Long) v.getTag(R.id.tag_id));
				fragmentUserDetails.setArguments(argsBauyer);
				replaceMainFragment(fragmentUserDetails, true);
				break;
			}
		}
	};

	/**
	 * Fill the list witch data.
	 */
	private void getData() {
		// This runs from callbacks as well, so the views are touched only while the fragment is
		// attached.
		if (isAdded()) {
			User[] data = DataHolder.getInstance().getUserLikedItem(itemId);
			item = DataHolder
					.getInstance().getItemOnId(itemId);
			if (data != null && data.length != 0) {
				// More than one buyer fills the list; exactly one fills the single-buyer card
				// instead.
				if (data.length >1) {
					linearOneBuyer.setVisibility(View.GONE);
					linearLayotNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					buyerListAdapterListView.changeData(data);
				} else {
					linearLayotNoData.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					linearOneBuyer.setVisibility(View.VISIBLE);
					setDataInView(data[0]);
				}
			} else {
				showNoDataLayout();
			}
		}
	}
	
	/**
	 * In case there is only one user, put it data to views.
	 */
	private void setDataInView(User buyer) {
		// An avatar URL longer than one character starts the animation and a bitmap load using the
		// base URL and the URL with the big-photo suffix; the result comes back through
		// setImageLoader.
		if(buyer.getAvatarUrl()!=null&&buyer.getAvatarUrl().length()>1){
			animation.start();
			startBitmapLoader(buyer.getAvatarUrl(), buyer.getAvatarUrl()+ PHOTO_USER_SUFFICS_BIG);
		} else {
			imageMain.setImageBitmap(BaseFragment.PERSON_UNKNOWN);
		}
		imageMain.setTag(R.id.tag_id, buyer.getUserId());
		name.setText(buyer.getUserName());
		ratingBar.setRating(buyer.getRating());
			
		awayOnKM.setText(DistanceUtil.getDistance(getActivity(), buyer.getLat(), buyer.getLng()));
		
		// For example, 9 minutes since last activity shows the active icon and text, while 10
		// shows the inactive icon with a days-ago text.
		if (DateUtil.getLastActiveMinutsAgo(buyer.getLastActiveAt())<10){
			active.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active, 0, 0, 0);
			active.setText(getString(R.string.active));
		}else{
			active.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active_not, 0, 0, 0);
			active.setText(DateUtil.getDaysAgo(buyer.getLastActiveAt()));
		}
		long conversationId;
		long likeId;
		// When the buyer carries no embedded like record, the conversation and like ids are looked
		// up in the cache by item and buyer.
		if (buyer.getItemLikes() == null){
			conversationId = DataHolder.getInstance().getConversationIdOnItemIdAndBuyerId(itemId,
					buyer.getUserId());
			likeId = DataHolder.getInstance().getLikeItemId(buyer.getUserId(), itemId);
		} else {
			conversationId = buyer.getItemLikes().getConversationId();
			likeId = buyer.getItemLikes().getItemLikeId();
		}
		
		
		// A nonzero conversation id means a chat exists, so the contact button is shown; zero
		// shows the yes/no pair, tagged with the like and buyer ids that onClick reads.
		if (conversationId!=0){
			btnContctBuyer.setVisibility(View.VISIBLE);
			linearConfirm.setVisibility(View.GONE);
			btnContctBuyer.setTag(R.id.tag_conversation_id, conversationId);
			btnContctBuyer.setTag(R.id.tag_recipient_id, buyer.getUserId());
		} else {
			btnContctBuyer.setVisibility(View.GONE);
			linearConfirm.setVisibility(View.VISIBLE);
			imgYes.setTag(R.id.tag_id, likeId);
			imgYes.setTag(R.id.tag_buyer_id, buyer.getUserId());

			imgNo.setTag(R.id.tag_id, likeId);
			imgNo.setTag(R.id.tag_buyer_id, buyer.getUserId());
		}
	}

	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom) {
		toolBarCustom.clearToolBar();
		toolBarCustom.setTitle(actionBarTitle);
		toolBarCustom.setDrawerIndicator(false);
	}

	@Override
	protected void onDestroyLoader() {
		super.onDestroyLoader();
		getLoaderManager().destroyLoader(idLoader);
	}

	@Override
	public void onReciverCallBack(int command, Intent data) {
		super.onReciverCallBack(command, data);

		// Decline replies are not handled here, because the decline path has already redrawn from
		// the local store.
		switch (command) {
		case RC_API_GET_ITEM_LIKES:
		case RC_API_PUT_ITEM_LIKE_CONFIRMED:
			getData();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void showNoDataLayout() {
		// This can be reached from getData after callbacks, so it only touches the views while
		// attached.
		if (isAdded()){
	
			listView.setVisibility(View.GONE);
			linearOneBuyer.setVisibility(View.GONE);
			linearLayotNoData.setVisibility(View.VISIBLE);
			title.setText(R.string.fr_buyer_list_title);
		}
	}
	
	@Override
	protected void setImageLoader(Bitmap data) {
		// The animation is stopped whenever a result arrives; a null bitmap leaves the LOADING
		// placeholder in place of the avatar.
		animation.stop();
		if ((data)!= null){
			imageMain.setImageBitmap(data);
		} else {
			imageMain.setImageBitmap(BaseFragment.LOADING);
		}
		
	}
}
