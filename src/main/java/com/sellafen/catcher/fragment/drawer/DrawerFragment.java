/*
 * Builds the drawer header and the navigation list once in onCreateView. updateUserProfile and
 * updateNotificationsDrawerFragment are called from outside to refresh them, so the views must
 * exist first. A tap on the header or on a screen entry replaces the host BaseActivity's current
 * fragment. For screen entries the choice is also stored in DataHolder and marked as selected in
 * the adapter. The invite entry opens no screen; it asks the current fragment to send the user's
 * invite link.
 */
package com.sellafen.catcher.fragment.drawer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellafen.catcher.BaseActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.adapter.AdapterNavigatione;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.addnew.FragmentAddNewItem;
import com.sellafen.catcher.fragment.chat.FragmentMessages;
import com.sellafen.catcher.fragment.main.FragmentTestNormalItem;
import com.sellafen.catcher.fragment.profile.FragmentProfileDetails;
import com.sellafen.catcher.fragment.sell.FragmentSellList;
import com.sellafen.catcher.fragment.settings.FragmentSettings;
import com.sellafen.catcher.fragment.wish.FragmentWishlist;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Navigation;
import com.sellafen.catcher.model.User;

import static com.sellafen.catcher.service.KeyField.*;

/**
 * Side drawer: the current user's avatar and name, which open the profile, and the navigation
 * entries, which open their screens.
 */
public class DrawerFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private AdapterNavigatione adapter;
    private ImageView avatar;
    private TextView name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_drawer, container, false);
        avatar = (ImageView) rootView.findViewById(R.id.fr_drawer_avatar);
        name = (TextView) rootView.findViewById(R.id.fr_drawer_name);
        rootView.findViewById(R.id.fr_drawer_header).setOnClickListener(this);
        ListView list = (ListView) rootView.findViewById(R.id.fr_drawer_list);
        adapter = new AdapterNavigatione(inflater);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return rootView;
    }

    /**
     * Reads the current user from DataHolder on every call; with no user, the name is cleared and
     * the default small avatar is shown.
     */
    public void updateUserProfile() {
        User user = DataHolder.getInstance().getCurrentUser();
        if (user == null) {
            name.setText("");
            avatar.setImageBitmap(BaseFragment.PERSON_UNKNOWN_SMALL);
        } else {
            name.setText(user.getUserName());
            // An empty url keeps the default avatar. Otherwise the cache key is the url with the
            // thumb suffix appended, so the thumbnail is cached under its own key.
            if (user.getThumbUrl().length() > 0) {
                LoaderCacheImage.loadImage(avatar, user.getThumbUrl(), user.getThumbUrl() + PHOTO_USER_SUFFICS_THUMB);
            } else {
                avatar.setImageBitmap(BaseFragment.PERSON_UNKNOWN_SMALL);
            }
        }
    }

    public void updateNotificationsDrawerFragment() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        open(new FragmentProfileDetails());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are mapped to screens by their enum value, not by position, so reordering the
        // adapter's entries needs no change here.
        Navigation.NavigationEnum item = adapter.getItem(position).getNavigationItem();
        switch (item) {
            case home:
                open(new FragmentTestNormalItem());
                break;
            case add_item:
                open(new FragmentAddNewItem());
                break;
            case whishlist:
                open(new FragmentWishlist());
                break;
            case sell_list:
                open(new FragmentSellList());
                break;
            case chat:
                open(new FragmentMessages());
                break;
            case settings:
                open(new FragmentSettings());
                break;
            case invite_friends:
                User user = DataHolder.getInstance().getCurrentUser();
                BaseFragment current = ((BaseActivity) getActivity()).getCurrentFragment();
                if (user != null && current != null) {
                    current.sendFriendsMessage(user.getInviteUrl());
                }
                // Returning here skips the selection update below, so the previously selected
                // entry stays highlighted.
                return;
        }
        // Only the screen entries reach this point; both the shared DataHolder and the adapter
        // then record the entry as selected.
        DataHolder.getInstance().setNavigationItem(item);
        adapter.setSelectedItem(item);
    }

    /**
     * Every drawer entry and the header go through this single call with the same false flag.
     */
    private void open(BaseFragment fragment) {
        ((BaseActivity) getActivity()).replaceFragment(fragment, false);
    }
}
