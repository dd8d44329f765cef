/*
 * Lists candidate buyers as rows with photo, name, rating and distance, plus a confirm button.
 * getView either inflates a row through onCreateViewHolder or reuses a recycled one, then
 * onBindViewHolder fills it from the User at that position. Every confirm button shares the single
 * listener passed to the constructor and carries its buyer's user id as a tag, which is how the
 * listener tells rows apart. The list stays empty until changeData supplies an array.
 */
package com.sellafen.catcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.utils.DistanceUtil;

public class BuyerAdapterListView extends BaseAdapter {

    /**
     * Null until changeData is called; getCount treats that as zero rows.
     */
    private User[] records;
    private LayoutInflater layoutInflater;

    private View.OnClickListener onConfirmBuyer;
    private Context context;


    public BuyerAdapterListView(Context context, LayoutInflater layoutInflater,
                                View.OnClickListener onConfirmBuyer) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.onConfirmBuyer = onConfirmBuyer;
    }

    public void changeData(User[] data) {
        this.records = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records != null ? records.length : 0;
    }

    @Override
    public User getItem(int position) {
        return records[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        User tempRecord = records[position];

        if (viewHolder != null) {

            if (viewHolder.imageMain != null) {
                // A thumbnail URL needs more than one character to be loaded, otherwise the shared
                // unknown-person bitmap is shown. While loading, the animated background set up in
                // ViewHolder runs behind the image, and the cache key is the URL plus the
                // thumbnail suffix.
                if (tempRecord.getThumbUrl() != null && tempRecord.getThumbUrl().length() > 1) {
                    viewHolder.animation.start();
                    LoaderCacheImage.loadImage(viewHolder.imageMain, tempRecord.getThumbUrl(), tempRecord.getThumbUrl() + KeyField.PHOTO_USER_SUFFICS_THUMB);
                } else {
                    viewHolder.imageMain.setImageBitmap(BaseFragment.PERSON_UNKNOWN_SMALL);
                }
            }
            viewHolder.tvName.setText(tempRecord.getUserName());

            viewHolder.ratingBar.setRating(tempRecord.getRating());

            // Distance is derived from the buyer's latitude and longitude, formatted by
            // DistanceUtil with the adapter's context.
            viewHolder.tvDistance.setText(DistanceUtil.getDistance(context, tempRecord.getLat(), tempRecord.getLng()));
            // Rewritten on every bind so a recycled button always reports the user shown in its
            // current row.
            viewHolder.btnYes.setTag(R.id.tag_id, tempRecord.getUserId());

        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.item_sold_buyer, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(R.id.tag_view_holder, holder);
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tempHolder;
        if (convertView == null) {
            tempHolder = onCreateViewHolder(parent);
            convertView = tempHolder.rootView;
        } else {
            tempHolder = (ViewHolder) convertView
                    .getTag(R.id.tag_view_holder);
        }
        onBindViewHolder(tempHolder, position);
        return convertView;
    }

    /**
     * Inner class so its constructor can read the adapter's onConfirmBuyer; the listener is
     * attached once per inflated row, not on each bind.
     */
    class ViewHolder {
        private View rootView;
        private ImageView imageMain, btnYes;
        private AnimationDrawable animation;
        private RatingBar ratingBar;
        private TextView tvName;
        private TextView tvDistance;

        public ViewHolder(View tempView) {
            rootView = tempView;

            imageMain = (ImageView) tempView.findViewById(R.id.item_sold_buyer_image_main);
            imageMain.setBackgroundResource(R.drawable.loading_small_anim);
            animation = (AnimationDrawable) imageMain.getBackground();

            ratingBar = (RatingBar) tempView.findViewById(R.id.item_sold_buyer_ratingBar_seller);

            tvName = (TextView) tempView.findViewById(R.id.item_sold_buyer_tv_name);

            tvDistance = (TextView) tempView.findViewById(R.id.item_sold_buyer_tv_distance);

            btnYes = (ImageView) tempView.findViewById(R.id.item_sold_buyer_btn_yes);
            btnYes.setOnClickListener(onConfirmBuyer);


        }
    }


}
