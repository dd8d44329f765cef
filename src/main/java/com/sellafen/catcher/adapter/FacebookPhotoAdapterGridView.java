/*
 * Shows photos in a grid, using the same create/bind split and keyed holder tag as the album list.
 * Each bind loads the photo into the cell. It also stores the photo id and URL on the cell's root
 * view under tag_id and tag_path, so they can be read back from the view alone. changeData
 * replaces the photo array as a whole.
 */
package com.sellafen.catcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.PhotoFacebook;

public class FacebookPhotoAdapterGridView extends BaseAdapter {

    private Context context;
    private PhotoFacebook[] records;

    public FacebookPhotoAdapterGridView(Context context) {
        this.context = context;
    }

    public void changeData(PhotoFacebook[] data) {
        this.records = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records != null ? records.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position, while onBindViewHolder indexes records
        // directly.
        return records != null && records.length > position ? records[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private ImageView imageMain;
        private View rootView;

        public ViewHolder(View tempView) {
            rootView = tempView;
            imageMain = (ImageView) tempView.findViewById(R.id.item_facebook_photo_imageView);
        }
    }

    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        PhotoFacebook tempRecord = records[position];
        if (viewHolder != null) {
            if (viewHolder.imageMain != null) {
                // The placeholder hides a recycled cell's previous photo while the new one loads.
                viewHolder.imageMain.setImageBitmap(BaseFragment.LOADING_SMALL);
                // The photo URL is both the image source and the cache key.
                LoaderCacheImage.loadImageFaceBook(viewHolder.imageMain, tempRecord.getPhotoUrl(), tempRecord.getPhotoUrl());
            }
            // The tags are rewritten on each bind, so a recycled cell always carries the id and
            // URL of the photo it now shows.
            viewHolder.rootView.setTag(R.id.tag_id, tempRecord.getId());
            viewHolder.rootView.setTag(R.id.tag_path, tempRecord.getPhotoUrl());
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_facebook_photo, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(R.id.tag_view_holder, holder);
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tempHolder;
        if(convertView==null) {
            tempHolder = onCreateViewHolder(parent);
            convertView = tempHolder.rootView;
        }else{
            // Holders are stored under the tag_view_holder key, so recycled views must come from
            // onCreateViewHolder.
            tempHolder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);
        }
        onBindViewHolder(tempHolder, position);
        return convertView;
    }
}
