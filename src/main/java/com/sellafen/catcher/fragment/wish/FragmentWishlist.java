package com.sellafen.catcher.fragment.wish;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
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
import com.sellafen.catcher.adapter.WishListAdapterListView;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogNotification;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.ui.controller.MoveBack;
import com.sellafen.catcher.ui.controller.RemoveItemFrame;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Shows the liked items from DataHolder, refreshes them from the server on resume, and deletes
 * items through the service plus the local SQL table.
 */
public class FragmentWishlist extends BaseFragment implements LoaderManager.LoaderCallbacks<Item[]> {

    //************************************************************
    //************************  Variables  ***********************
    //************************************************************

    private int idLoader = 100002;

    /**
     * Initialize variable to check or uncheck edit mode
     **/
    private boolean editMode = false;

    /**
     * Initialize listView
     **/
    private ListView listView;

    /**
     * Initialize linearLayout shown when there is no data
     **/
    private LinearLayout linearLayotNoData;

    /**
     * Initialize wishListAdapterListView
     **/
    private WishListAdapterListView wishListAdapterListView;

    /**
     * Initialize variable used view 'Edit\Done'
     **/
    private TextView actionTextView;

    /**
     * Initialize TextView main title
     **/
    private TextView title;

    /**
     * Initialize TextView sub title
     **/
    private TextView subTitle;

    /**
     * Initialize listener for onClick
     **/
    private View.OnClickListener onClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Click button to delete Item from wish List
                case R.id.wishlist_delete_item:
                    if (isInternetConnection()) {
                        Intent intent = App.getInstance().getNormalIntentForService();
                        // The tags are set by the adapter; the cast fails if tag_like_id is
                        // missing or not a long.
                        intent.putExtra(KEY_LIKE_ID, (long) v.getTag(R.id.tag_like_id));
                        sendService(RC_API_DELETE_FROM_WISLIST, intent);
                        // The local row is removed at once and the list reloaded, without waiting
                        // for the server to confirm command 1015.
                        EditorDataInSQL.deleteFromWishList((long) v.getTag(R.id.tag_id));
                        // The reload comes after the SQL delete so the new loader no longer sees
                        // the removed item.
                        restartLoader();
                    } else {
                        showNoInternetMessage();
                    }
                    break;

                default:
                    // When click any another location, open new Fragment WishlistDetail
                    boolean isInReview = (boolean) v.getTag(R.id.tag_in_review);
                    if (!isInReview) {
                        Long id = (long) v.getTag(R.id.tag_id);
                        FragmentWishlistDetail fragment = new FragmentWishlistDetail();
                        Bundle args = new Bundle();
                        args.putLong(KEY_ITEM_ID, id);
                        fragment.setArguments(args);
                        addFragment(fragment);
                    } else {
                        // If item is review, the fragment will not be open
                        DialogNotification dialog = new DialogNotification(getActivity(),getString(R.string.send_review_wish_list));
                        dialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * MoveBack object
     */
    private MoveBack moveBack = new MoveBack() {

        /**
         * This class work with MoveBack class, it using when unselected item after time
         * @param position The location to avoid from unselect
         */
        @Override
        public void moveBack(int position) {
            // In edit mode the delete controls are shown on purpose, so rows are not reset.
            if (!editMode) {
                // Turns the adapter position into a child index among the visible rows, e.g. first
                // visible 5 and position 7 give child 2.
                int positionTemp = listView.getFirstVisiblePosition() == 0 ? position : (position - listView.getFirstVisiblePosition());
                // Only the visible rows exist as children, so the loop runs first to last visible;
                // the row at positionTemp keeps its selection.
                for (int i = 0; i <= listView.getLastVisiblePosition() - listView.getFirstVisiblePosition(); i++) {
                    RemoveItemFrame tempFrame = (RemoveItemFrame) listView.getChildAt(i);
                    if (tempFrame != null && tempFrame.isSelected()) {
                        if (positionTemp != i) {
                            tempFrame.isSelected(false);
                            // Deselected rows are animated back through their own mover so only
                            // one row stays swiped open.
                            tempFrame.getCustomMover().onSuccess();
                        }
                    }
                }
            }
        }
    };


    //************************************************************
    //************************  Override  ************************
    //************************************************************

    @Override
    public void onDestroy() {
        rootView = null;
        wishListAdapterListView = null;
        listView = null;
        linearLayotNoData = null;
        title = null;
        subTitle = null;
        // The listener is cleared after the adapter so no later click reaches a fragment that has
        // been destroyed.
        onClickListner = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Wish List";
        rootView = inflater.inflate(R.layout.fr_item_preview, container, false);
        // Initialize ListView
        listView = (ListView) rootView.findViewById(R.id.view_item_preview_list_view);
        // Initialize Adapter to ListView
        wishListAdapterListView = new WishListAdapterListView((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), onClickListner, moveBack);
        listView.setAdapter(wishListAdapterListView);

        // Initialize linearLayout shown when there is no data
        linearLayotNoData = (LinearLayout) rootView.findViewById(R.id.fr_item_preview_linearLayoun_noData);
        // Initialize TextView main title
        title = (TextView) rootView.findViewById(R.id.fr_item_preview_textView_mainTitle);
        // Initialize TextView sub title
        subTitle = (TextView) rootView.findViewById(R.id.fr_item_preview_textView_subTitle);
        // Run Loader
        restartLoader();
        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    //************************************************************
    //*********************  Helper Methods  *********************
    //************************************************************

    /**
     * Toggle edit mode: when turning it on, change the text to 'done' and show the delete buttons,
     * when turning it off, change the text to 'edit' and hide them
     */
    public void changeEditMode() {
        // Each call flips the mode; the null checks allow the toggle before the toolbar or adapter
        // exist.
        if (!editMode) {
            editMode = true;
            if (actionTextView != null) {
                actionTextView.setText(getText(R.string.done));
            }
            if (wishListAdapterListView != null) {
                wishListAdapterListView.showDelete();
            }
        } else {
            editMode = false;
            if (actionTextView != null) {
                actionTextView.setText(getText(R.string.edit));
            }
            if (wishListAdapterListView != null) {
                wishListAdapterListView.hideDelete();
            }
        }


    }

    /**
     * Helper function is initialize loader
     */
    private void restartLoader() {
        if (getActivity() != null) {
            // The loader is destroyed before restarting so an old load cannot deliver stale
            // results after a delete or a server update.
            getLoaderManager().destroyLoader(idLoader);
            // forceLoad is needed because this AsyncTaskLoader does not start itself in
            // onStartLoading.
            getLoaderManager().restartLoader(idLoader, null, this).forceLoad();
        }
    }


    //************************************************************
    //************************  Override  ************************
    //************************************************************

    /**
     * Set Title in ToolBar
     *
     * @param toolBarCustom call class ToolBarCustum to clear ToolBar
     */
    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        toolBarCustom.setTitle(getString(R.string.drawer_wishlist));
        toolBarCustom.setDrawerIndicator(true);
        // Set listener OnClickListener to action view
        actionTextView = toolBarCustom.showCustomAction(getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeEditMode();
            }
        });
        unLockDrawerLayout();
    }

    /**
     * Destroyed loader
     */
    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
        getLoaderManager().destroyLoader(idLoader);
    }

    /**
     * Initialize ItemPreviewAsync working the get data in Background
     *
     * @param id       The idLoader
     * @param args     Bundle
     */
    @Override
    public Loader<Item[]> onCreateLoader(int id, Bundle args) {
        return new ItemPreviewAsync(getActivity());
    }

    /**
     * Initialize listener onLoadFinished when finish the load data
     *
     * @param loader The loader
     * @param items     Retun the Items Object
     */
    @Override
    public void onLoadFinished(Loader<Item[]> loader, Item[] items) {
        // A null or empty result both show the empty layout instead of the list.
        if (items != null && items.length != 0) {
            linearLayotNoData.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            wishListAdapterListView.changeData(items);
        } else {
            showNoDataLayout();
        }
    }

    @Override
    public void onLoaderReset(Loader<Item[]> loader) {

    }

    /**
     * Initialize send Service to Server
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isInternetConnection()) {
            Intent intent = App.getInstance().getNormalIntentForService();
            // Command 1021 asks the service for fresh wish list data; the answer arrives in
            // onReciverCallBack.
            sendService(RC_API_GET_WISH_LIST, intent);
        }
    }

    /**
     * This function is will call when service returns
     *
     * @param command the command sent to the service
     * @param data    Bundle to get data from service
     */
    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            case RC_API_GET_WISH_LIST:
                // On a 1021 reply the list is reloaded from DataHolder, which the service has
                // updated.
                updateNotificationsDrawerFragment();
                restartLoader();
                break;
        }
    }

    /**
     * When no data to upload, set data to TextView and LinearLayout
     */
    @Override
    protected void showNoDataLayout() {
        listView.setVisibility(View.GONE);
        linearLayotNoData.setVisibility(View.VISIBLE);
        title.setText(R.string.fr_item_preview_wishlist_title);
        subTitle.setText(R.string.fr_item_preview_wishlist_sub_title);
    }

    /**
     * When click back button go to fragment test normal item
     * @return true, the back press is handled
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        // Back always goes to the main item page and reports the press as handled.
        replaceMainFragment(new FragmentTestNormalItem(),false);
        return true;
    }

    //************************************************************
    //**********************  Class Loader  **********************
    //************************************************************

    /**
     * This class loads the liked items in background and returns them as an Items array
     */
    static final class ItemPreviewAsync extends AsyncTaskLoader<Item[]> {

        public ItemPreviewAsync(Context context) {
            super(context);
        }

        @Override
        public Item[] loadInBackground() {
            // Runs on a worker thread, so DataHolder is read off the UI thread here.
            return DataHolder.getInstance().getLikedItems();
        }
    }
}
