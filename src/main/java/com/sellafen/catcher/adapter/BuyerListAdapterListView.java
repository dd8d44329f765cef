/*
 * Shows the users who liked an item, each row in one of three states taken from the user's
 * ItemLikes: unconfirmed, with name and yes/no buttons; confirmed with a conversation, with name,
 * last message and its age; or confirmed with a conversation id of -1, where both panels are
 * hidden. getView inflates or recycles a row and onBindViewHolder picks the state and writes view
 * tags. One listener from the constructor serves the photo, both panels and both buttons, and
 * relies on those tags to learn which user, like or conversation a clicked view belongs to.
 */
package com.sellafen.catcher.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.utils.DateUtil;

public class BuyerListAdapterListView extends BaseAdapter {

    /**
     * Null until changeData is called; getCount reports zero rows meanwhile.
     */
    private User[] records;
    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListner;


    public BuyerListAdapterListView(LayoutInflater layoutInflater, View.OnClickListener onClickListener) {
        this.layoutInflater = layoutInflater;
        this.onClickListner = onClickListener;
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

    /**
     * The lint suppression covers the toUpperCase call without a locale further down.
     */
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        User tempRecord = records[position];

        if (viewHolder != null) {

            if (viewHolder.imageMain != null) {
                // A URL longer than one character is loaded behind a running animation, with the
                // URL plus the thumbnail suffix as cache key; otherwise the unknown-person bitmap
                // appears.
                if (tempRecord.getThumbUrl() != null && tempRecord.getThumbUrl().length() > 1) {
                    viewHolder.animation.start();
                    LoaderCacheImage.loadImage(viewHolder.imageMain, tempRecord.getThumbUrl(), tempRecord.getThumbUrl() + KeyField.PHOTO_USER_SUFFICS_THUMB);
                } else {
                    viewHolder.imageMain.setImageBitmap(BaseFragment.PERSON_UNKNOWN_SMALL);
                }
                // Rewritten on every bind so the shared listener, when the photo is clicked, sees
                // this row's user id and whether that user is confirmed.
                viewHolder.imageMain.setTag(R.id.tag_id, tempRecord.getUserId());
                viewHolder.imageMain.setTag(R.id.tag_is_confirmed, tempRecord.getItemLikes().isConfirmed());

            }

            if (tempRecord.getItemLikes().isConfirmed()) {
                // With -1 both panels are hidden and their texts are not rebound, so the row keeps
                // only its photo.
                if (tempRecord.getItemLikes().getConversationId() == -1) {
                    viewHolder.linearLayoutNOTConfirmed.setVisibility(View.GONE);
                    viewHolder.linearLayoutConfirmed.setVisibility(View.GONE);
                } else {


                    viewHolder.linearLayoutNOTConfirmed.setVisibility(View.GONE);
                    viewHolder.linearLayoutConfirmed.setVisibility(View.VISIBLE);
                    // A listener opening a chat reads the conversation id and the recipient's user
                    // id from these tags.
                    viewHolder.linearLayoutConfirmed.setTag(R.id.tag_conversation_id, tempRecord.getItemLikes().getConversationId());
                    viewHolder.linearLayoutConfirmed.setTag(R.id.tag_recipient_id, tempRecord.getUserId());


                    viewHolder.tvName.setText(tempRecord.getUserName());
                    viewHolder.tvLastMessage.setText(tempRecord.getItemLikes().getLastMessage());
                    // The age is set only when the last message is not blank after trimming, and
                    // is cleared otherwise so a recycled row does not keep another row's time; for
                    // example a message of "  " shows an empty time.
                    if (tempRecord.getItemLikes().getLastMessage().trim().length() > 0) {

                        viewHolder.tvTime.setText(DateUtil.getDaysAgo(tempRecord.getItemLikes().getMessageCreatedAt()));
                    }else {
                        viewHolder.tvTime.setText("");
                    }
                }
            } else {
                viewHolder.linearLayoutConfirmed.setVisibility(View.GONE);
                viewHolder.linearLayoutNOTConfirmed.setVisibility(View.VISIBLE);
                viewHolder.tvNameNotConf.setText(tempRecord.getUserName().toUpperCase());
                // Both buttons carry the item-like id so the listener can accept or reject that
                // like; yes also carries the buyer's user id, and the panel itself carries the
                // user id and the confirmed flag.
                viewHolder.btnNo.setTag(R.id.tag_id, tempRecord.getItemLikes().getItemLikeId());
                viewHolder.btnYes.setTag(R.id.tag_id, tempRecord.getItemLikes().getItemLikeId());
                viewHolder.btnYes.setTag(R.id.tag_buyer_id, tempRecord.getUserId());
                viewHolder.linearLayoutNOTConfirmed.setTag(R.id.tag_id, tempRecord.getUserId());
                viewHolder.linearLayoutNOTConfirmed.setTag(R.id.tag_is_confirmed, tempRecord.getItemLikes().isConfirmed());


            }


        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.item_buyers_listview_element, parent, false);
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
     * Inner class so its constructor can attach the adapter's onClickListner; each inflated row
     * wires its five clickable views to that one listener once.
     */
    class ViewHolder {
        private View rootView;
        private ImageView imageMain;
        private AnimationDrawable animation;


        private LinearLayout linearLayoutConfirmed;
        private TextView tvName;
        private TextView tvLastMessage;
        private TextView tvTime;


        private LinearLayout linearLayoutNOTConfirmed;
        private TextView tvNameNotConf;
        private ImageView btnNo;
        private ImageView btnYes;


        public ViewHolder(View tempView) {
            rootView = tempView;

            imageMain = (ImageView) tempView.findViewById(R.id.item_buyers_listview_element_image_main);
            imageMain.setBackgroundResource(R.drawable.loading_small_anim);
            animation = (AnimationDrawable) imageMain.getBackground();


            linearLayoutConfirmed = (LinearLayout) tempView.findViewById(R.id.item_buyers_listview_element_linear_layout_confirmed);
            tvName = (TextView) tempView.findViewById(R.id.item_buyers_listview_element_tv_name);
            tvLastMessage = (TextView) tempView.findViewById(R.id.item_buyers_listview_element_tv_message);
            tvTime = (TextView) tempView.findViewById(R.id.item_buyers_listview_element_tv_time);

            linearLayoutNOTConfirmed = (LinearLayout) tempView.findViewById(R.id.item_buyers_listview_element_linear_layout_not_confirmed);
            tvNameNotConf = (TextView) tempView.findViewById(R.id.item_buyers_listview_element_not_conf_tv_name);
            btnNo = (ImageView) tempView.findViewById(R.id.item_buyers_listview_element_not_conf_btn_no);
            btnYes = (ImageView) tempView.findViewById(R.id.item_buyers_listview_element_not_conf_btn_yes);


            linearLayoutNOTConfirmed.setOnClickListener(onClickListner);
            linearLayoutConfirmed.setOnClickListener(onClickListner);

            btnNo.setOnClickListener(onClickListner);
            btnYes.setOnClickListener(onClickListner);
            imageMain.setOnClickListener(onClickListner);


        }
    }


}
