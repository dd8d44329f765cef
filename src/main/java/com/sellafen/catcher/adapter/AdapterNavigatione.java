/*
 * Feeds the drawer list from an array of Navigation entries taken from DataHolder at construction,
 * binding each row's title, icon and counter badge. The selection defaults to home and changes
 * through setSelectedItem, which rebinds the visible rows. While binding the chat row the adapter
 * remembers that row's badge view, which callers fetch with getNewMessagesPosition to update it in
 * place.
 */
package com.sellafen.catcher.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Navigation;

/**
 * Drawer menu adapter. Every row gets the selected-state icon and white text, the chat row also
 * shows the unread-message count and the sell-list row the count of new buyers.
 */
public class AdapterNavigatione extends BaseAdapter {

    private LayoutInflater inflater;
    private Navigation.NavigationEnum navigationItem;
    private Navigation[] listNavigation;
    private TextView newMessagesPosition;

    public AdapterNavigatione(LayoutInflater inflater) {
        this.navigationItem = Navigation.NavigationEnum.home;
        this.listNavigation = DataHolder.getInstance().getListNavigation();
        this.inflater = inflater;
    }

    /**
     * Only swaps the array; the caller must call notifyDataSetChanged for the list to redraw,
     * unlike setSelectedItem.
     */
    public void changeListNavigation(Navigation[] listNavigation) {
        this.listNavigation = listNavigation;
    }

    public void setSelectedItem(Navigation.NavigationEnum navigationItem) {
        this.navigationItem = navigationItem;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array, possible after changeListNavigation(null), yields an empty list instead of
        // an exception.
        return listNavigation == null ? 0 : listNavigation.length;
    }

    @Override
    public Navigation getItem(int position) {
        return listNavigation[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A newly inflated row stores its Holder under R.id.tag_view_holder and a recycled row
        // reads it back, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drawer, parent, false);
            holder = new Holder((TextView) convertView.findViewById(R.id.item_drawer_text_title),
                    (ImageView) convertView.findViewById(R.id.item_drawer_imageView_icon),
                    (TextView) convertView.findViewById(R.id.item_drawer_text_indicator));
            convertView.setTag(R.id.tag_view_holder, holder);
        } else {
            holder = (Holder) convertView.getTag(R.id.tag_view_holder);
        }

        holder.textViewTitle.setText(getItem(position).getTitle());

        if (navigationItem.equals(getItem(position).getNavigationItem())) {
            holder.imageViewIcon.setImageResource(getItem(position).getResourceIconSelected());
            holder.textViewTitle.setTextColor(Color.WHITE);
        } else {
            holder.imageViewIcon.setImageResource(getItem(position).getResourceIconSelected());
            holder.textViewTitle.setTextColor(Color.WHITE);
        }

        // Reset first because a recycled view may still show another row's badge; this is why the
        // sell_list case needs no else branch.
        holder.textViewIndicator.setVisibility(View.GONE);
        switch (getItem(position).getNavigationItem()) {
            case chat:
                // Kept even when the count is zero, so a caller can later set the count on this
                // badge without rebinding the list; if several rows were chat rows, the last one
                // bound wins.
                newMessagesPosition = holder.textViewIndicator;
                int unread = DataHolder.getInstance().getUnreadMessages();
                if (unread > 0) {
                    holder.textViewIndicator.setVisibility(View.VISIBLE);
                    holder.textViewIndicator.setText(String.valueOf(unread));
                } else {
                    holder.textViewIndicator.setVisibility(View.GONE);
                }

                break;
            case sell_list:
                int buyers = DataHolder.getInstance().getNewBuyersSum();
                if (buyers > 0) {
                    holder.textViewIndicator.setVisibility(View.VISIBLE);
                    holder.textViewIndicator.setText(String.valueOf(buyers));
                }
                break;
            default:
                break;
        }

        // Stored so listeners given the row view can recover which entry it shows.
        convertView.setTag(R.id.tag_position, position);
        return convertView;
    }

    private class Holder {

        public TextView textViewTitle;
        public ImageView imageViewIcon;
        public TextView textViewIndicator;

        protected Holder(TextView textViewTitle, ImageView imageViewIcon, TextView textViewIndicator) {
            this.textViewTitle = textViewTitle;
            this.imageViewIcon = imageViewIcon;
            this.textViewIndicator = textViewIndicator;
        }
    }

    /**
     * Returns null until the chat row has been bound at least once.
     */
    public TextView getNewMessagesPosition() {
        return newMessagesPosition;
    }

}
