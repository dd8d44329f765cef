/*
 * Shows the signed-in user's items for sale as a list and lets the user open, delete or ask about
 * rejected items. A loader reads the items from DataHolder on a background thread. Every change
 * that matters restarts that loader: a local delete, a delete reply, or a sell-list reply.
 * onLoadFinished then either fills the adapter or shows the empty layout. onResume asks the
 * service for a fresh sell list, and the reply comes back through onReciverCallBack. The editMode
 * flag is switched from the toolbar action, passed on to the adapter, and checked by moveBack
 * before it closes other rows.
 */
package com.sellafen.catcher.fragment.sell;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.adapter.SellListAdapterListView;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.dialogues.DialogRejected;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.ui.controller.MoveBack;
import com.sellafen.catcher.ui.controller.RemoveItemFrame;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Acts as its own loader callbacks, so the loader delivers Item arrays straight to onLoadFinished.
 */
public class FragmentSellList extends BaseFragment implements LoaderManager.LoaderCallbacks<Item[]> {
    /**
     * The single loader id, used for restart and destroy here and in onDestroyLoader, so all calls
     * refer to the same loader.
     */
    private int idLoader = 100003;

    private SellListAdapterListView sellListAdapterListView;
    private ListView listView;
    private TextView title;
    private TextView subTitle;
    private TextView actionTextView;
    private LinearLayout linearLayotNoData;
    private DialogRejected dialog;
    /**
     * Starts false; only changeEditMode flips it, and moveBack does nothing while it is true.
     */
    private boolean editMode = false;

    /**
     * One listener shared by every adapter row; it reads the tags the rows carry: item id,
     * rejected flag and rejection reason.
     */
    private View.OnClickListener onClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wishlist_delete_item:
                    // The tag must hold a Long, because unboxing a missing tag would throw here.
                    long itemId = (Long) v.getTag(R.id.tag_id);
                    if (isInternetConnection()) {
                        Intent intent = App.getInstance().getNormalIntentForService();
                        intent.putExtra(KEY_ITEM_ID, itemId);
                        // The server delete is sent and the local row is removed at once, without
                        // waiting for the reply, so the list updates even before the server
                        // answers.
                        sendService(RC_API_DELETE_ITEM, intent);
                        EditorDataInSQL.deleteItem(itemId);
                        User user = DataHolder.getInstance().getCurrentUser();
                        if (user != null) {
                            // The stored allowance is raised by one to give back the slot the
                            // deleted item used, for example 3 becomes 4.
                            EditorDataInSQL.updateItemsLeft(user.getUserId(), user.getAllowedItems() + 1);
                        }
                        // Reloads from local data right away, so the deleted row is gone before
                        // RC_API_DELETE_ITEM returns.
                        restartLoader();
                    } else {
                        showNoInternetMessage();
                    }
                    break;

                default:
                    // Any id other than the delete button counts as a row tap, so the row must
                    // carry a Boolean rejected tag.
                    boolean isRejected = (Boolean) v.getTag(R.id.tag_rejected);
                    if (isRejected) {
                        String reason = (String) v.getTag(R.id.tag_rejected_reason);
                        // Kept in a field so myClickableSpan can dismiss it after it sends the
                        // chat bot request.
                        dialog = new DialogRejected(getActivity(), reason, myClickableSpan);
                        dialog.show();
                        return;
                    }

                    Long id = (Long) v.getTag(R.id.tag_id);
                    FragmentSellListDetail detailFragment = new FragmentSellListDetail();
                    Bundle args = new Bundle();
                    args.putLong(KEY_ITEM_ID, id);
                    detailFragment.setArguments(args);
                    replaceMainFragment(detailFragment, true);
                    break;
            }
        }
    };
    /**
     * The link inside the rejection dialog asks the service for a chat bot conversation; the
     * RC_API_GET_CHAT_BOT reply then opens the chat.
     */
    private ClickableSpan myClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent = App.getInstance().getNormalIntentForService();
            sendService(RC_API_GET_CHAT_BOT, intent);
            if (null != dialog) {
                dialog.dismiss();
            }
        }
    };


    public FragmentSellList() {

    }

    /**
     * Null checks are needed because actionTextView is set only in initializeToolBar and the
     * adapter only in onCreateView, so either may not exist yet when this runs.
     */
    public void changeEditMode() {
        if (editMode == false) {
            //then go to edit mode
            editMode = true;
            if(actionTextView != null)
                actionTextView.setText(getText(R.string.done));
            if(sellListAdapterListView != null)
                sellListAdapterListView.showDelete();
        } else {
            //then exit edit mode
            editMode = false;
            if(actionTextView != null)
                actionTextView.setText(getText(R.string.edit));
            if(sellListAdapterListView != null)
                sellListAdapterListView.hideDelete();
        }

    }

    @Override
    public void onDestroy() {
        // Drops the view, adapter and listener references when the fragment is destroyed.
        rootView = null;
        sellListAdapterListView = null;
        listView = null;
        title = null;
        subTitle = null;
        linearLayotNoData = null;
        onClickListner = null;
        super.onDestroy();
    }

    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            // After the server confirms the delete, the drawer counts are refreshed and the list
            // is reloaded a second time from local data.
            case RC_API_DELETE_ITEM:
                updateNotificationsDrawerFragment();
                restartLoader();
                break;
            case RC_API_GET_SELL_LIST:
                // When the server reports a newly added item, the list is requested again instead
                // of drawn; only a reply with this flag false, the default when the extra is
                // missing, reloads the view.
                boolean isNewItemWasAdded = data.getBooleanExtra(KEY_NEW_ITEM_WAS_ADDED, false);
                if (isNewItemWasAdded) {
                    sendService(RC_API_GET_SELL_LIST, App.getInstance().getNormalIntentForService());
                } else {
                    updateNotificationsDrawerFragment();
                    restartLoader();
                }
                break;
            case RC_API_GET_CHAT_BOT:
                // A missing extra gives conversation 0 and recipient -1.
                long conversationId = data.getLongExtra(KEY_CONVERSATION_ID, 0);
                long recipientId = data.getLongExtra(KEY_USER_ID, -1);
                replaceMainFragment(getFragmentChat(conversationId, recipientId, true), true);
                break;
        }
    }

    @Override
    protected void showNoDataLayout() {
        // Hides the list and fills the empty layout's title and subtitle.
        listView.setVisibility(View.GONE);
        linearLayotNoData.setVisibility(View.VISIBLE);
        title.setText(R.string.fr_item_preview_selllist_title);
        subTitle.setText(R.string.fr_item_preview_selllist_sub_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Sell List";
        // Assigned to the base class field before super.onCreateView is called at the end.
        rootView = inflater.inflate(R.layout.fr_item_preview, container, false);
        listView = (ListView) rootView.findViewById(R.id.view_item_preview_list_view);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter gets the row click listener and moveBack, so rows can report taps, deletes
        // and swipes back here.
        sellListAdapterListView = new SellListAdapterListView(layoutInflater, onClickListner,moveBack);
        listView.setAdapter(sellListAdapterListView);
        linearLayotNoData = (LinearLayout) rootView.findViewById(R.id.fr_item_preview_linearLayoun_noData);
        title = (TextView) rootView.findViewById(R.id.fr_item_preview_textView_mainTitle);
        subTitle = (TextView) rootView.findViewById(R.id.fr_item_preview_textView_subTitle);
        // The drawer is locked here and unlocked again in initializeToolBar.
        lockDrawerLayout();
        restartLoader();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Skipped when the fragment has no activity. Destroying first discards the old loader and its
     * cached result. forceLoad makes loadInBackground run now rather than waiting for the loader
     * to be started.
     */
    private void restartLoader() {
        if (getActivity() != null) {
            getLoaderManager().destroyLoader(idLoader);
            getLoaderManager().restartLoader(idLoader, null, this).forceLoad();
        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBar) {
        toolBar.clearToolBar();
        toolBar.setTitle(getString(R.string.drawer_sell_list));
        toolBar.setDrawerIndicator(true);
        // The returned TextView is kept so changeEditMode can switch its label between edit and
        // done.
        actionTextView = toolBar.showCustomAction(getString(R.string.edit),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEditMode();
            }
        });
        unLockDrawerLayout();
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
        // Uses the same id as restartLoader, so the loader created there is the one removed.
        getLoaderManager().destroyLoader(idLoader);
    }

    @Override
    public Loader<Item[]> onCreateLoader(int id, Bundle args) {
        return new ItemPreviewAsync(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Item[]> loader, Item[] data) {
        // Both null and an empty array count as no items.
        if (data == null || data.length == 0) {
            showNoDataLayout();
        } else {
            // The empty layout is made INVISIBLE, not GONE, so it keeps its space in the layout.
            linearLayotNoData.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            sellListAdapterListView.changeData(data);
        }
    }


    @Override
    public void onLoaderReset(Loader<Item[]> loader) {

    }

    /**
     * Static, so the loader holds no reference to the fragment. It only reads the current user's
     * items from DataHolder, on the loader's background thread.
     */
    static final class ItemPreviewAsync extends AsyncTaskLoader<Item[]> {

        public ItemPreviewAsync(Context context) {
            super(context);
        }

        @Override
        public Item[] loadInBackground() {
            long userId = DataHolder.getInstance().getCurrentUserId();
            return DataHolder.getInstance().getItemsOnUserId(userId);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and shows FragmentTestNormalItem in place of this list.
        super.onBackPressed();
        replaceMainFragment(new FragmentTestNormalItem(), false);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sell list is requested only when online; the offline case keeps whatever the loader
        // last showed.
        if (isInternetConnection()) {
            Intent intent = App.getInstance().getNormalIntentForService();
            sendService(RC_API_GET_SELL_LIST, intent);
        }
        if (getView() != null) {
            // The root view must be focusable and focused for its key listener to receive the back
            // key. Only ACTION_UP is handled, so one press triggers one replacement.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        replaceMainFragment(new FragmentTestNormalItem(), false);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Called with the adapter position of the row being swiped. It closes any other selected row
     * still on screen, and only when edit mode is off.
     */
    private MoveBack moveBack = new MoveBack() {
        @Override
        public void moveBack(int position) {
            if(editMode == false) {
                int correctPosition = 0;

                // The position is converted to a child index, because getChildAt counts from the
                // first visible row. For example, with first visible 5 and position 7, the index
                // is 2.
                if (listView.getFirstVisiblePosition() == 0)
                    correctPosition = position;
                else
                    correctPosition = position - listView.getFirstVisiblePosition();
                // The range is inclusive: visible rows 5 to 9 give child indexes 0 to 4. Each
                // child is cast to RemoveItemFrame, so every row view must be one.
                for (int i = 0; i <= listView.getLastVisiblePosition() - listView.getFirstVisiblePosition(); i++) {
                    RemoveItemFrame tempFrame = (RemoveItemFrame) listView.getChildAt(i);
                    if (tempFrame != null) {
                        // Only rows other than the moving one are reset, and onSuccess on the
                        // mover returns them to their closed state.
                        if (tempFrame.isSelected() && correctPosition != i) {
                            tempFrame.isSelected(false);
                            tempFrame.getCustomMover().onSuccess();
                        }
                    }
                }
            }
        }
    };
}
