package com.sellafen.catcher.fragment.wish;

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

import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.FragmentUserDetails;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.utils.DateUtil;
import com.sellafen.catcher.utils.DistanceUtil;

import static com.sellafen.catcher.service.KeyField.*;

public class FragmentSellerInfo extends BaseFragment implements View.OnClickListener {

    //************************************************************
    //***********************  Variables  ************************
    //************************************************************

    /**
     * Initialize user
     **/
    private User seller;

    /**
     * Initialize imageView
     **/
    private ImageView imageMain;

    /**
     * Initialize animation
     **/
    private AnimationDrawable animation;

    /**
     * Initialize Rating bar
     **/
    private RatingBar ratingBar;

    /**
     * Initialize TextView set user name
     **/
    private TextView name;

    /**
     * Initialize TextView set away on 'km'
     **/
    private TextView awayOnKM;

    /**
     * Initialize TextView set active user
     **/
    private TextView active;

    /**
     * Initialize variable set title in ToolBar
     **/
    private String actionBarTitle;

    /**
     * Initialize variable to identify item
     **/
    private long itemId;

    //************************************************************
    //************************ Override  *************************
    //************************************************************

    @Override
    public void onDestroy() {
        rootView = null;
        seller = null;
        ratingBar = null;
        // imageMain is null when the fragment is destroyed without its view ever being created,
        // e.g. restored on the back stack after the activity was recreated.
        if (imageMain != null) imageMain.setImageDrawable(null);
        imageMain = null;
        animation = null;
        name = null;
        awayOnKM = null;
        active = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_seller_info, container, false);
        // Initialize ImageView and animation
        imageMain = (ImageView) rootView.findViewById(R.id.item_seller_main_image);
        imageMain.setBackgroundResource(R.drawable.loading_big_anim);
        // The background must be set first; the cast relies on loading_big_anim being an
        // animation-list drawable, otherwise getBackground returns another type and this throws.
        animation = (AnimationDrawable) imageMain.getBackground();

        // Initialize TextView set user name
        name = (TextView) rootView.findViewById(R.id.item_seller_name);

        // Initialize TextView set away on 'km'
        awayOnKM = (TextView) rootView.findViewById(R.id.item_seller_away);

        // Initialize TextView set active user
        active = (TextView) rootView.findViewById(R.id.item_seller_active);

        // Initialize Button set to 'Contact User'
        Button btnContctUser = (Button) rootView.findViewById(R.id.item_seller_btn_contact_seller);

        // Initialize Button set to 'About'
        Button btnAbout = (Button) rootView.findViewById(R.id.item_seller_btn_about);

        // Initialize Rating bar
        ratingBar = (RatingBar) rootView.findViewById(R.id.item_seller_ratingBar);

        // Receive the seller id, item id and item title
        if (getArguments() != null) {
            actionBarTitle = getArguments().getString(KEY_ITEM_NAME);
            long sellerId = getArguments().getLong(KEY_OTHER_USER_ID);
            itemId = getArguments().getLong(KEY_ITEM_ID);
            // Seller stays null when there are no arguments or DataHolder has no user with this
            // id, and the null check below handles both cases.
            seller = DataHolder.getInstance().getUserOnId(sellerId);
        }

        // Check if user null, 'True' go to back stack
        if (seller == null) {
            // With no seller the fragment leaves itself, and no listeners are attached, so onClick
            // never runs with a null seller.
            getFragmentManager().popBackStack();
        } else {
            btnContctUser.setOnClickListener(this);
            btnAbout.setOnClickListener(this);
            setDataInView();
        }
        lockDrawerLayout();
        // The view is built into rootView and the base class is left to return it; returning
        // inflater output directly would skip that.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Open user details page on the main image click
            case R.id.item_seller_main_image:
                FragmentUserDetails fragmentUser = new FragmentUserDetails();
                Bundle argsUser = new Bundle();
                // Only reachable after setImageLoader has attached this listener, which happens
                // only on the branch where seller was not null.
                argsUser.putLong(KEY_USER_ID, seller.getUserId());
                fragmentUser.setArguments(argsUser);
                addFragment(fragmentUser);
                break;

            // Send click event, and open fragment chat page
            case R.id.item_seller_btn_contact_seller:
                User profile = DataHolder.getInstance().getCurrentUser();
                if (profile != null) {
                    long currentUserId = profile.getUserId();
                    // The conversation is keyed by this item and the current user as buyer, so the
                    // same seller gives a different chat for each item.
                    long conversationId = DataHolder.getInstance().getConversationIdOnItemIdAndBuyerId(itemId, currentUserId);
                    FragmentChat fragment = getFragmentChat(conversationId, seller.getUserId());
                    addFragment(fragment);
                    setEventClickButto("Contact the seller");
                } else {
                    // Without a current user no conversation can be looked up, so the page is
                    // closed instead.
                    getFragmentManager().popBackStack();
                }
                break;

            // Click button to return to back stack
            case R.id.item_seller_btn_about:
                getFragmentManager().popBackStack();
                break;
        }
    }


    //************************************************************
    //************************ Initialize ************************
    //************************************************************

    /**
     * Set TextView and ImageView in card item
     */
    private void setDataInView() {
        // A URL of one character or less counts as no avatar and shows the placeholder without
        // starting a load.
        if (seller.getAvatarUrl() != null && seller.getAvatarUrl().length() > 1) {
            animation.start();
            // The cache key is the URL plus "ubg", so the same avatar loaded elsewhere under
            // another suffix is cached separately.
            startBitmapLoader(seller.getAvatarUrl(), seller.getAvatarUrl() + PHOTO_USER_SUFFICS_BIG);
        } else {
            imageMain.setImageBitmap(PERSON_UNKNOWN);
        }

        name.setText(seller.getUserName());
        ratingBar.setRating(seller.getRating());

        awayOnKM.setText(DistanceUtil.getDistance(getActivity(), seller.getLat(), seller.getLng()));

        // Seen within the last 10 minutes counts as active; for example 9 minutes shows "active"
        // and 10 shows how many days ago.
        if (DateUtil.getLastActiveMinutsAgo(seller.getLastActiveAt()) < 10) {
            active.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active, 0, 0, 0);
            active.setText(getString(R.string.active));
        } else {
            active.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_active_not, 0, 0, 0);
            active.setText(DateUtil.getDaysAgo(seller.getLastActiveAt()));
        }
    }

    /**
     * Set Title in ToolBar
     *
     * @param toolBarCustom call class ToolBarCustum to clear ToolBar
     */
    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        toolBarCustom.setTitle(actionBarTitle);
        toolBarCustom.setDrawerIndicator(false);
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }

    @Override
    protected void setImageLoader(Bitmap data) {
        // Called when the avatar load finishes; the main image only becomes clickable from here,
        // so the details page cannot open while loading.
        animation.stop();
        imageMain.setOnClickListener(this);
        if (data != null) {
            imageMain.setImageBitmap(data);
        } else {
            // A failed load shows the LOADING bitmap instead of leaving the spinner's last frame.
            imageMain.setImageBitmap(LOADING);
        }
    }
}
