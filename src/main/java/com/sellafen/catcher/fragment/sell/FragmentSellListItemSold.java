/*
 * Shows one item with its main photo, name, category, condition and whole-euro price, and asks
 * whether it was sold. The item id comes from the fragment arguments and is looked up in
 * DataHolder. When the item is missing and a connection exists, an RC_API_GET_ITEM_LIKES service
 * request is sent, and onReciverCallBack repeats the lookup before filling the views. Yes passes
 * the same id on to FragmentItemSoldChooseBuyer, and No pops the back stack. The photo loads
 * asynchronously behind a loading animation that setImageLoader stops.
 */
package com.sellafen.catcher.fragment.sell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.App;
import com.sellafen.catcher.R;
import com.sellafen.catcher.ToolBarCustom;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;

import static com.sellafen.catcher.service.CodeResult.*;
import static com.sellafen.catcher.service.KeyField.*;

public class FragmentSellListItemSold extends BaseFragment implements View.OnClickListener {

    private ImageView
            imageMain,
            btnYes,
            btnNo;


    private TextView
            itemName,
            itemIsUsed,
            itemPrice,
            itemCategory;

    private Item
            item;

    private long
            itemId;

    private AnimationDrawable
            animation;

    /**
     * Drops the references to views, item and animation when the fragment ends, clearing the image
     * drawables before each view reference is released.
     */
    @Override
    public void onDestroy() {
        rootView = null;
        imageMain.setImageDrawable(null);
        imageMain = null;
        btnYes.setImageDrawable(null);
        btnYes = null;
        btnNo.setImageDrawable(null);
        btnNo = null;
        itemName = null;
        itemIsUsed = null;
        itemPrice = null;
        item = null;
        animation = null;
        itemCategory = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_item_sold, container, false);

        imageMain = (ImageView) rootView.findViewById(R.id.fr_item_sold_img_main);
        // The animated drawable is the background, so it shows behind the photo until
        // setImageLoader sets the bitmap; the reference kept below is used to start and stop it.
        imageMain.setBackgroundResource(R.drawable.loading_big_anim);
        animation = (AnimationDrawable) imageMain.getBackground();
        btnYes = (ImageView) rootView.findViewById(R.id.fr_item_sold_img_sold_yes);
        btnNo = (ImageView) rootView.findViewById(R.id.fr_item_sold_img_sold_no);

        itemName = (TextView) rootView.findViewById(R.id.fr_item_sold_tv_name);
        itemCategory = (TextView) rootView.findViewById(R.id.fr_item_sold_tv_category);
        itemIsUsed = (TextView) rootView.findViewById(R.id.fr_item_sold_tv_used);
        itemPrice = (TextView) rootView.findViewById(R.id.fr_item_sold_tv_price);

        if (getArguments() != null) {
            itemId = getArguments().getLong(KEY_ITEM_ID);
            item = DataHolder.getInstance().getItemOnId(itemId);

            // Without a connection a missing item is not fetched; setDataInView then sees null and
            // pops the back stack.
            if (item == null && isInternetConnection()) {
                Intent intent = App.getInstance().getNormalIntentForService();
                intent.putExtra(KEY_ITEM_ID, itemId);
                sendService(RC_API_GET_ITEM_LIKES, intent);

            } else {
                setDataInView();
            }

        } else {
            // Without arguments the fragment leaves at once, though the click listeners below are
            // still attached.
            getFragmentManager().popBackStack();
        }

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        lockDrawerLayout();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Fills the views from item, or pops the back stack when the lookup found nothing, so it is
     * also the exit path after a fetch that still left the item absent.
     */
    private void setDataInView() {
        if (item == null) {
            getFragmentManager().popBackStack();
        } else {

            if (item.getMainPhoto() != null) {
                // The animation only runs when there is a photo to load; the loader result then
                // arrives in setImageLoader.
                animation.start();
                startBitmapLoader(item.getMainPhoto().getImageUrl(), item.getMainPhoto().getPhotoId() + PHOTO_ITEM_SUFFICS_BIG);
            }
            itemName.setText(item.getName());
            itemCategory.setText(item.getCategoryName());
            if (item.isUsed()) itemIsUsed.setText(getString(R.string.state_used));
            else itemIsUsed.setText(getString(R.string.state_new));
            // The price is cast to int, so the fraction is dropped: 19.99 shows as 19.
            itemPrice.setText(String.format(BaseFragment.PRICE_IN_EURO, (int) item.getPrice()));
        }
    }

    @Override
    protected void initializeToolBar(ToolBarCustom toolBarCustom) {
        toolBarCustom.clearToolBar();
        toolBarCustom.showImage();
        toolBarCustom.setDrawerIndicator(false);
    }

    @Override
    protected void onDestroyLoader() {
        super.onDestroyLoader();
    }


    /**
     * Receives the loaded bitmap; a null result falls back to BaseFragment.LOADING, so the image
     * is not left blank once the animation stops.
     */
    @Override
    protected void setImageLoader(Bitmap data) {
        animation.stop();
        if (data != null) {
            imageMain.setImageBitmap(data);
        } else {
            imageMain.setImageBitmap(BaseFragment.LOADING);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_item_sold_img_sold_no:
                getFragmentManager().popBackStack();
                break;
            case R.id.fr_item_sold_img_sold_yes: {
                FragmentItemSoldChooseBuyer fr = new FragmentItemSoldChooseBuyer();
                Bundle bundle = new Bundle();
                // Only the id is handed on, under the same KEY_ITEM_ID key this fragment reads
                // from its own arguments.
                bundle.putLong(KEY_ITEM_ID, itemId);
                fr.setArguments(bundle);
                replaceMainFragment(fr, true);
            }
            break;
        }
    }

    /**
     * Answers the fetch sent from onCreateView: the item is read again from DataHolder, and if it
     * is still absent, setDataInView pops the back stack.
     */
    @Override
    public void onReciverCallBack(int command, Intent data) {
        super.onReciverCallBack(command, data);
        switch (command) {
            case RC_API_GET_ITEM_LIKES:
                item = DataHolder.getInstance().getItemOnId(itemId);
                setDataInView();
                break;
        }
    }

}
