/*
 * Shows an array of Item as RemoveItemFrame rows built in code, each wired once with the click
 * listener and MoveBack and put into sell-list mode. showDelete and hideDelete switch editMode and
 * redraw every row; while editMode is on, each bound row's mover is set to its default state. A
 * row's thumbnail is loaded when the item's main photo has a URL.
 */
package com.sellafen.catcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellafen.catcher.App;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.ui.controller.MoveBack;
import com.sellafen.catcher.ui.controller.RemoveItemFrame;

public class SellListAdapterListView extends BaseAdapter {

    private Item[] records;
    private View.OnClickListener onClickListner;
    /**
     * Off until showDelete is called; read on every getView.
     */
    private boolean editMode = false;
    private MoveBack moveBack;

    public SellListAdapterListView(LayoutInflater layoutInflater, View.OnClickListener onClickListner, MoveBack moveBack){
        this.onClickListner = onClickListner;
        this.moveBack = moveBack;
    }

    public void changeData(Item[] data){
        this.records = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (records != null) ? records.length : 0;
    }

    @Override
    public Item getItem(int position) {
        return (records != null && records.length > position) ? records[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RemoveItemFrame tempView;

        if (convertView == null) {
            // Rows use the application instance as context and are configured only here, so
            // recycled rows keep the listener, MoveBack and sell-list setting they were given.
            convertView = new RemoveItemFrame(App.getInstance());
            tempView = (RemoveItemFrame)convertView;
            tempView.setOnClickItems(onClickListner);
            tempView.setMoveBack(moveBack);
            tempView.setSellList(true);
        } else {
            tempView = (RemoveItemFrame)convertView;
            // Recycled rows have hideDeleted called on their mover before they are rebound to
            // another item.
            tempView.getCustomMover().hideDeleted();
        }

        // In edit mode onDefaultState runs after hideDeleted, so on recycled rows it is the last
        // mover call before binding.
        if(editMode){
            tempView.getCustomMover().onDefaultState();
        }

        tempView.onBindViewHolder(getItem(position), position);
        // The animation starts only when the frame has an image view.
        if(tempView.getImage() != null) {
            tempView.startAnimation();
        }
        // The thumbnail is requested only when a main photo exists and its URL is longer than one
        // character; the third argument joins the photo id with the item-thumb suffix, and
        // getItem(position) must not be null here.
        if (getItem(position).getMainPhoto() != null && getItem(position).getMainPhoto().getImageThumbUrl().length() > 1) {
            LoaderCacheImage.loadImage(tempView.getImage(),
                    getItem(position).getMainPhoto().getImageThumbUrl(),
                    getItem(position).getMainPhoto().getPhotoId() + KeyField.PHOTO_ITEM_SUFFICS_THUMB);
        }

        return convertView;
    }

    /**
     * Both toggles redraw all rows through notifyDataSetChanged so every visible row reapplies the
     * new mode.
     */
    public void hideDelete(){
        editMode = false;
        notifyDataSetChanged();
    }

    public void showDelete(){
        editMode = true;
        notifyDataSetChanged();
    }

}
