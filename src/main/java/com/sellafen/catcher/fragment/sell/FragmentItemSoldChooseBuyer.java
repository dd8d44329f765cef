/*
 * Lets the seller pick which confirmed buyer received the item, or skip the choice. onCreateView
 * reads the item id from the arguments, caches the item and requests the likes when online, then
 * fills the list from the confirmed likes in DataHolder. The likes reply triggers setDataInView
 * again. Tapping a row opens FragmentRateUser with the buyer and item ids, while the toolbar's
 * skip action marks the item sold locally and through the service, deletes it locally, shows the
 * sell list and a notice.
 */
package com.sellafen.catcher.fragment.sell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.BuyerAdapterListView;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.fragment.push.FragmentRateUser;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.sql.EditorDataInSQL;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Show user who interesting in buying item with id, itemId, and ask user to choose among them
 * or finish the adverts.  
 *
 */
public class FragmentItemSoldChooseBuyer extends BaseFragment {
	
	private ListView listView;
	private LinearLayout linearLayotNoData;
	private long itemId;
	private TextView title, subTitle;
	private BuyerAdapterListView buyerAdapterListView;
	/**
	 * Read once in onCreateView and used only for the item name in the skip dialog.
	 */
	private Item item;

	@Override
	public void onDestroy() {
		rootView = null;
		item = null;
		listView = null;
		linearLayotNoData = null;
		title = null;
		subTitle = null;
		buyerAdapterListView = null;
		super.onDestroy();
	}
	
	@Override
	public void onReciverCallBack(int command, Intent data) {
		super.onReciverCallBack(command, data);
		// Only the likes reply redraws the list; all other commands are left to the base class.
		switch (command) {
		case RC_API_GET_ITEM_LIKES:
			setDataInView();	
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void showNoDataLayout() {
		listView.setVisibility(View.GONE);
		linearLayotNoData.setVisibility(View.VISIBLE);
		title.setText(R.string.fr_item_sold_buyer_list_title);
		subTitle.setText(R.string.fr_item_sold_buyer_list_sub_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_item_sold_buyers, container, false);
		listView = (ListView) rootView.findViewById(R.id.fr_item_sold_buyers_list_view);
		// Each row click reaches onConfirmBuyer with the row view, whose tag_id carries the
		// buyer's user id.
		buyerAdapterListView = new BuyerAdapterListView(getActivity(), 
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), onConfirmBuyer);
		listView.setAdapter(buyerAdapterListView);		
		linearLayotNoData = (LinearLayout) rootView.findViewById(R.id.fr_item_sold_buyers_linearLayoun_noData);
		title = (TextView) rootView.findViewById(R.id.fr_item_sold_buyers_textView_mainTitle);
		subTitle = (TextView) rootView.findViewById(R.id.fr_item_sold_buyers_textView_subTitle);
		
		// Without arguments there is no item id, so the fragment removes itself from the back
		// stack.
		if (getArguments() != null){
			itemId = getArguments().getLong(KEY_ITEM_ID);
			item = DataHolder.getInstance().getItemOnId(itemId);
			
			if (isInternetConnection()) {
				Intent intent = App.getInstance()
						.getNormalIntentForService();
				intent.putExtra(KEY_ITEM_ID, itemId);
				sendService(RC_API_GET_ITEM_LIKES, intent);
			}
			setDataInView();
		} else {
			getFragmentManager().popBackStack();
		}
		lockDrawerLayout();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private View.OnClickListener onConfirmBuyer = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			long userId = (Long)v.getTag(R.id.tag_id);
			FragmentRateUser fragmentRateUser = new FragmentRateUser();
			Bundle args = new Bundle();
			// The rating screen receives the rate-buyer prompt together with the buyer and item
			// ids.
			args.putString(KEY_RATE_PROPOSAL, getString(R.string.fr_rate_buyer));
			
			args.putLong(KEY_USER_ID, userId);
			args.putLong(KEY_ITEM_ID, itemId);
			fragmentRateUser.setArguments(args);
			replaceMainFragment(fragmentRateUser , true);
		}
	};
	
	private void setDataInView(){
		// Only buyers whose like was confirmed are listed, unlike the buyers list, which shows
		// every like.
		User[] data = DataHolder.getInstance().getUserConfirmedLikedItem(itemId);
		if (data!=null&&data.length!=0) {
			// INVISIBLE hides the no-data layout but keeps its space in the layout, unlike the
			// GONE used by showNoDataLayout.
			linearLayotNoData.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			buyerAdapterListView.changeData(data);
		} else {
			showNoDataLayout();
		}
	}

	@Override
	protected void initializeToolBar(ToolBarCustom toolBarCustom) {
		toolBarCustom.clearToolBar();
		toolBarCustom.showImage();
		toolBarCustom.setDrawerIndicator(false);
		
		// Adds a skip action to the toolbar, which closes the item without naming a buyer.
		toolBarCustom.showCustomAction(getString(R.string.skip),
				customAction);
	}

	@Override
	protected void onDestroyLoader() {
		super.onDestroyLoader();
	}
	
	private View.OnClickListener customAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isInternetConnection()) {
				
				// The back stack is cleared and the sell list is shown before the store and
				// service updates below run.
				clearAllStack();
				replaceMainFragment(new FragmentSellList(), false);
				
				// The item is marked sold and the service is told, and only then is the local row
				// deleted.
				EditorDataInSQL.setItemSold(itemId);
				Intent intent = App.getInstance()
						.getNormalIntentForService();
				intent.putExtra(KEY_ITEM_ID, itemId);
				sendService(RC_API_ITEM_SOLD, intent);
				
				EditorDataInSQL.deleteItem(itemId);
				
				// With the item cached, its name is formatted into the notice; otherwise a version
				// without the name is shown.
				if (item!=null){
					DialogNotification dialog = new DialogNotification(
							getActivity(),
							String.format(getString(R.string.sold_to_unknown), item.getName()));
					dialog.show();
				} else {
					DialogNotification dialog = new DialogNotification(
							getActivity(),
							getString(R.string.sold_to_unknown_without_name));
					dialog.show();
				}
			} else {
				// When offline, nothing is changed and only the no-internet message appears.
				showNoInternetMessage();
			}
		}
	};
}
