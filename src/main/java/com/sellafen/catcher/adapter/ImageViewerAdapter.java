/*
 * Pages through photos for a ViewPager, inflating a new page view for each position in
 * instantiateItem and removing it in destroyItem. Each photo is loaded scaled to the width and
 * height given at construction. The page view itself is the key object, so isViewFromObject only
 * has to compare identity.
 */
package com.sellafen.catcher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.model.Photo;
import com.sellafen.catcher.service.KeyField;

public class ImageViewerAdapter extends PagerAdapter {

    private Photo[] records;
    private LayoutInflater mLayoutInflater;
    private int width,heiht;
    private View.OnClickListener onClick;

    public ImageViewerAdapter(Context context, Photo[] records, View.OnClickListener onClick, int width, int heiht) {
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.records = records;
        this.onClick = onClick;
        this.width = width;
        this.heiht = heiht;
    }

    @Override
    public int getCount() {
        return records != null ? records.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match a view to
        // its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_images_preview, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_images_preview_imageView);
        Photo tempRecord = records[position];
        FrameLayout rootView = (FrameLayout) itemView.findViewById(R.id.item_images_preview_ProgressBar_frame_layout);
        // Taps on the frame around each image go to the shared listener.
        rootView.setOnClickListener(onClick);
        // The cache key is the photo id plus a suffix, and the image is fitted to the stored width
        // and height.
        LoaderCacheImage.loadImageFitScreen(imageView, tempRecord.getImageUrl(), tempRecord.getPhotoId() + KeyField.PHOTO_ITEM_SUFFICS_BIG, width, heiht);
        // The tag holds the 1-based position, so page 0 is tagged 1.
        itemView.setTag(position + 1);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object given here is the view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }
}
