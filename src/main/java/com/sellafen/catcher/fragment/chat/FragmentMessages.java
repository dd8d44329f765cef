/*
 * Shows the user's chat conversations in a list and opens a chat or a profile when a row is
 * tapped. On resume, when online, it sends RC_API_GET_ALL_CONVERSATIONS through sendService. When
 * that command comes back in onReciverCallBack, it refreshes the drawer notifications and restarts
 * the loader. The loader reads every chat from DataHolder on a worker thread, and onLoadFinished
 * either shows the empty-state layout or passes the array to the adapter. Back is always consumed
 * and replaced by FragmentTestNormalItem.
 */
package com.sellafen.catcher.fragment.chat;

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
import com.sellafen.catcher.adapter.MessagesAdapterListView;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.FragmentUserDetails;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.model.Chat;
import com.sellafen.catcher.model.DataHolder;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentMessages extends BaseFragment implements LoaderManager.LoaderCallbacks<Chat[]>, View.OnClickListener {

    /**
     * One fixed loader id, shared by restartLoader and onDestroyLoader, so both always act on the
     * same loader.
     */
    private int idLoader = 100005;
    private MessagesAdapterListView messagesAdapter;

    private LinearLayout linearLayotNoData;

    private ListView listView;
    private TextView title;
    private TextView subTitle;

    /**
     * Drops the references to the views and the adapter before the base class finishes
     * destruction.
     */
    @Override
    public void onDestroy() {
        rootView = null;
        messagesAdapter = null;
        listView = null;
        linearLayotNoData = null;
        title = null;
        subTitle = null;
        super.onDestroy();
    }

    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);

        switch (command) {
            // The conversation request has finished, so the loader runs again and rebuilds the
            // list from DataHolder.
            case RC_API_GET_ALL_CONVERSATIONS:
                updateNotificationsDrawerFragment();
                restartLoader();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Offline, no request is sent, and the list shows whatever the loader started in
        // onCreateView reads from DataHolder.
        if (isInternetConnection()) {
            Intent intent = App.getInstance().getNormalIntentForService();
            sendService(RC_API_GET_ALL_CONVERSATIONS, intent);
        }
    }

    @Override
    protected void showNoDataLayout() {
        listView.setVisibility(View.GONE);
        linearLayotNoData.setVisibility(View.VISIBLE);
        title.setText(R.string.fr_messages_title);
        subTitle.setText(R.string.fr_messages_sub_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Chat List";
        rootView = inflater.inflate(R.layout.fr_item_preview, container, false);
        listView = (ListView) rootView.findViewById(R.id.view_item_preview_list_view);
        // The fragment is given to the adapter as the click listener, so row and avatar clicks
        // arrive in onClick below.
        messagesAdapter = new MessagesAdapterListView(getActivity(), this);
        listView.setAdapter(messagesAdapter);
        restartLoader();
        linearLayotNoData = (LinearLayout) rootView.findViewById(R.id.fr_item_preview_linearLayoun_noData);

        title = (TextView) rootView.findViewById(R.id.fr_item_preview_textView_mainTitle);
        subTitle = (TextView) rootView.findViewById(R.id.fr_item_preview_textView_subTitle);
        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Skips the reload when the fragment has no activity, since a service callback may arrive
     * after it is detached.
     */
    private void restartLoader() {
        if (getActivity() != null) {
            // Destroying first makes restartLoader call onCreateLoader for a new loader instead of
            // reusing the old one.
            getLoaderManager().destroyLoader(idLoader);
            // forceLoad is needed because the AsyncTaskLoader subclass has no onStartLoading that
            // would start the load itself.
            getLoaderManager().restartLoader(idLoader, null, this).forceLoad();
        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        toolBarCustom.setTitle(getString(R.string.title_messages));
        toolBarCustom.setDrawerIndicator(true);
        unLockDrawerLayout();
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
        getLoaderManager().destroyLoader(idLoader);
    }

    @Override
    public Loader<Chat[]> onCreateLoader(int id, Bundle args) {
        return new MessagePreviewAsync(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Chat[]> loader, Chat[] data) {
        // A null result and an empty array are treated the same, and both show the empty-state
        // text.
        if (data == null || data.length == 0) {
            showNoDataLayout();
        } else {
            linearLayotNoData.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            messagesAdapter.changeData(data);
        }
    }


    @Override
    public void onLoaderReset(Loader<Chat[]> loader) {
    }

    /**
     * Static, so the loader keeps no reference to the fragment. It only reads DataHolder on the
     * loader's worker thread.
     */
    static final class MessagePreviewAsync extends AsyncTaskLoader<Chat[]> {


        public MessagePreviewAsync(Context context) {
            super(context);

        }

        @Override
        public Chat[] loadInBackground() {
            return DataHolder.getInstance().getAllChats();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_message_image_main: {
                // The ids come from tags on the clicked view and are unboxed from Long. If a tag
                // is missing, the cast throws NullPointerException.
                long recipientId = (long) v.getTag(R.id.tag_recipient_id);
                FragmentUserDetails fragmentUser = new FragmentUserDetails();
                Bundle argsUser = new Bundle();
                argsUser.putLong(KEY_USER_ID, recipientId);
                fragmentUser.setArguments(argsUser);
                addFragment(fragmentUser);
            }
            break;

            default: {
                // Any other clicked view must carry conversation id, recipient id and item name
                // tags, which are used to build the chat screen.
                FragmentChat fragment = getFragmentChat(((long) v.getTag(R.id.tag_conversation_id)), ((long) v.getTag(R.id.tag_recipient_id)), (String) v.getTag(R.id.tag_item_name));
                replaceMainFragment(fragment, true);
            }
            break;
        }
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        // Unlike the chat opened in onClick (true), the replacement here passes false. The method
        // returns true, so back is always handled here.
        replaceMainFragment(new FragmentTestNormalItem(), false);
        return true;
    }

}
