package com.sellafen.catcher.fragment.wish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.ImageViewerActivity;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.fragment.chat.FragmentChat;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.Photo;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

/**
 * Shows one liked item, first from DataHolder and then again once the server answers command 1016.
 */
public class FragmentWishlistDetail extends BaseFragment implements View.OnClickListener {

    //************************************************************
    //***********************  Variables  ************************
    //************************************************************
    /**
     * Initialize item
     **/
    private Item item;

    /**
     * Initialize array photos
     **/
    private Photo[] photos;

    /**
     * Initialize ImageView set imageMain
     **/
    private ImageView imageMain;

    /**
     * Initialize TextView set items name
     **/
    private TextView itemName;

    /**
     * Initialize TextView set item used
     **/
    private TextView itemIsUsed;

    /**
     * Initialize TextView set price
     **/
    private TextView itemPrice;

    /**
     * Initialize Button set 'Contact Seller'
     **/
    private Button btnContactSeller;

    /**
     * Initialize Button set 'Seller'
     **/
    private Button btnSeller;
    /**
     * Variable to get itemID from bundle
     **/
    private long itemId;

    /**
     * Initialize AnimationDrawable animation
     **/
    private AnimationDrawable animation;

    /**
     * Initialize variable waitForServerResponce to check if server is responce
     **/
    private boolean waitForServerResponce = false;
    //************************************************************
    //************************  Methods  *************************
    //************************************************************

    @Override
    public void onDestroy() {
        rootView = null;
        // null when the fragment is destroyed without its view ever being created
        if (imageMain != null) imageMain.setImageDrawable(null);
        imageMain = null;
        photos = null;
        item = null;
        itemName = null;
        itemIsUsed = null;
        itemPrice = null;
        btnSeller = null;
        btnContactSeller = null;
        animation = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenName = "Detail Item with Wish List";
        rootView = inflater.inflate(R.layout.view_item_like, container, false);

        // initialize ImageView and animation in ImageView
        imageMain = (ImageView) rootView.findViewById(R.id.view_item_main_image);
        imageMain.setBackgroundResource(R.drawable.loading_big_anim);
        animation = (AnimationDrawable) imageMain.getBackground();

        // Initialize TextView set items name
        itemName = (TextView) rootView.findViewById(R.id.view_item_tv_name);

        // Set Font type in TextView
        itemName.setTypeface(GOTHAM_NARROW_MEDIUM);

        // Initialize TextView set item used
        itemIsUsed = (TextView) rootView.findViewById(R.id.view_item_tv_item_used);

        // Initialize TextView set price
        itemPrice = (TextView) rootView.findViewById(R.id.view_item_tv_price);

        // Initialize Button set 'Contact Seller'
        btnContactSeller = (Button) rootView.findViewById(R.id.item_like_btn_contact_seller);

        // Initialize Button set 'Seller'
        btnSeller = (Button) rootView.findViewById(R.id.item_like_btn_seller);

        // Set listener ClickListener to the buttons
        btnContactSeller.setOnClickListener(this);
        btnSeller.setOnClickListener(this);

        // Receive the item id
        if (getArguments() != null) {
            itemId = getArguments().getLong(KEY_ITEM_ID);
            // Item may be null here if it is not cached yet; the server request below can still
            // fill it.
            item = DataHolder.getInstance().getItemOnId(itemId);
            // Send Service getting data and updating from server
            if (isInternetConnection()) {
                Intent intent = App.getInstance().getNormalIntentForService();
                intent.putExtra(KEY_ITEM_ID, itemId);
                sendService(RC_API_ITEM_DETAIL, intent);
                // The flag tells setDataInView to wait rather than close while a reply may still
                // bring the item.
                waitForServerResponce = true;
            }

            // Initialize data in view and animation
            setDataInView();
        } else {
            getFragmentManager().popBackStack();
        }
        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * This function is will call when service returns
     * @param command the command sent to the service
     * @param data Bundle to get data from service
     */
    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);

        switch (command) {
            case RC_API_ITEM_DETAIL:
                waitForServerResponce = false;
                // The item is read again because the service has updated DataHolder for this id.
                item = DataHolder.getInstance().getItemOnId(itemId);
                setDataInView();
                break;
        }
    }

    /**
     * When no data, set the data in view again
     */
    @Override
    protected void showNoDataLayout() {
        setDataInView();
    }

    /**
     * Set data to TextView and ImageView
     */
    private void setDataInView() {
        if (item == null) {

            // With no item, the page closes unless a request is pending and the connection is
            // still up; after a reply clears the flag a missing item always closes it.
            if (!waitForServerResponce || !isInternetConnection()){
                showNoInternetMessage();
                getFragmentManager().popBackStack();
            }
        } else {
            // Call function is clear ToolBar and set Title
            initializeToolBar();

            // Initialize any images in photos array
            photos = item.getPhotos();

            // Load the main photo while showing the loading animation
            Photo mainPhoto = item.getMainPhoto();
            // Skips loading when there is no main photo or its URL is one character or less; the
            // loading animation is then never started.
            if (mainPhoto != null && mainPhoto.getImageUrl().length() > 1) {
                animation.start();
                // The key is the photo id plus "sqr_big", and the width of imageMain, which may
                // still be 0 before layout, is used as the target size.
                startBitmapLoader(mainPhoto.getImageUrl(), mainPhoto.getPhotoId() + PHOTO_ITEM_SQUARE_BIG, imageMain.getWidth());
            }
            itemName.setText(item.getName());

            // Check if item is used or new
            if (item.isUsed()) {
                itemIsUsed.setText(getString(R.string.state_used));
            } else {
                itemIsUsed.setText(getString(R.string.state_new));
            }
            // The price is cut to a whole number before formatting, e.g. 19.99 shows as 19.
            itemPrice.setText(String.format(PRICE_IN_EURO, (int) item.getPrice()));

        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        if (item != null) {
            toolBarCustom.setTitle(item.getName());
        }
        toolBarCustom.setDrawerIndicator(false);
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }

    @Override
    protected void setImageLoader(Bitmap data) {
        animation.stop();
        if (data != null) {
            imageMain.setImageBitmap(data);
        } else {
            imageMain.setImageBitmap(LOADING);
        }
        // The image becomes clickable only after a load finishes, so the viewer cannot open
        // mid-load.
        imageMain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Open  fragment seller page,
            case R.id.item_like_btn_seller:
                if (item != null) {
                    FragmentSellerInfo fragment = new FragmentSellerInfo();
                    Bundle args = new Bundle();
                    args.putLong(KEY_OTHER_USER_ID, item.getUserId());
                    args.putString(KEY_ITEM_NAME, item.getName());
                    args.putLong(KEY_ITEM_ID, item.getItemId());
                    fragment.setArguments(args);
                    addFragment(fragment);
                }
                break;
            // Send click event, and open fragment chat page
            case R.id.item_like_btn_contact_seller:
                if (item != null) {
                    // Uses itemId from the arguments, which is the id item was loaded with.
                    long conversationId = DataHolder.getInstance().getConversationIdOnItemIdAndBuyerId(itemId, DataHolder.getInstance().getCurrentUserId());
                    FragmentChat fragment = getFragmentChat(conversationId, item.getUserId(), item.getName());
                    addFragment(fragment);
                    setEventClickButto("Contact the seller");
                }
                break;
            // Open ImageViewerActivity to view the images
            case R.id.view_item_main_image:
                // The viewer opens only when the item has photos, and it is given only the item
                // id.
                if (photos != null && photos.length > 0) {
                    Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                    intent.putExtra(KEY_ITEM_ID, itemId);
                    startActivity(intent);
                }
                break;
        }
    }
}
