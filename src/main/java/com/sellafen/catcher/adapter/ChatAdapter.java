/*
 * Draws chat messages as bubbles whose alignment, background and text colour depend on the kind of
 * message. System messages are centred, and messages from the current user id sit at the end.
 * Every other message sits at the start and shows the recipient's avatar. The full constructor
 * sets the current user id and resolves the recipient from DataHolder by id; with the short
 * constructor, the setters supply both. changeData replaces the messages as a whole.
 */
package com.sellafen.catcher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Message;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.service.KeyField;

/**
 * Chat adapter
 */
public class ChatAdapter extends BaseAdapter {

    private static final int DRAWABLE_SYSTEM = R.drawable.text_system_message;
    private static final int DRAWABLE_CHAT_CURRENT_USER_TEXT = R.drawable.text_chat;
    private static final int DRAWABLE_CHAT_RECIPIENT = R.drawable.text_chat_recipient;

    private Context context;
    private LayoutInflater layoutInflater;
    private Message[] records;
    /**
     * Stays 0 under the short constructor until setCurrentUserID is called, and any message whose
     * sender id equals this value is drawn as the user's own.
     */
    private long currentUserID;
    private User recipient;
    private View.OnClickListener onClick;

    public ChatAdapter(Context context, LayoutInflater layoutInflater, long currentUserID, long recipientId, View.OnClickListener onClick) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.currentUserID = currentUserID;
        this.onClick = onClick;
        // The recipient is resolved only once here; later changes go through setRecipient.
        this.recipient = DataHolder.getInstance().getUserOnId(recipientId);
    }

    public ChatAdapter(Context context, LayoutInflater layoutInflater, View.OnClickListener onClick) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.onClick = onClick;
    }

    public void setRecipient(User recipient) {
        this.recipient = recipient;
    }

    public void setCurrentUserID(long currentUserID) {
        this.currentUserID = currentUserID;
    }

    public void changeData(Message[] records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.length;
    }

    @Override
    public Message getItem(int position) {
        return records[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws the rows without changing the messages, for example after setRecipient or
     * setCurrentUserID.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_chat, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Each branch sets gravity, background, text colour and avatar visibility, because a
        // recycled row may still carry the settings of a different kind of message. The cast
        // requires the parent of item_chat_root_view to be a FrameLayout.
        if (getItem(position).isSystem()) {
            ((FrameLayout.LayoutParams) holder.rootView.getLayoutParams()).gravity = Gravity.CENTER;
            holder.bodyText.setBackgroundResource(DRAWABLE_SYSTEM);
            holder.bodyText.setTextColor(Color.WHITE);
            holder.frameRecipientPhoto.setVisibility(View.GONE);
        } else if (getItem(position).getSenderId() == currentUserID) {
            ((FrameLayout.LayoutParams) holder.rootView.getLayoutParams()).gravity = Gravity.END;
            holder.bodyText.setBackgroundResource(DRAWABLE_CHAT_CURRENT_USER_TEXT);
            holder.bodyText.setTextColor(Color.WHITE);
            holder.frameRecipientPhoto.setVisibility(View.GONE);
        } else {
            ((FrameLayout.LayoutParams) holder.rootView.getLayoutParams()).gravity = Gravity.START;
            holder.bodyText.setBackgroundResource(DRAWABLE_CHAT_RECIPIENT);
            holder.bodyText.setTextColor(context.getResources().getColor(R.color.text_grey_color));
            holder.frameRecipientPhoto.setVisibility(View.VISIBLE);
            if (holder.imgRecipient != null) {
                // The placeholder is set first so a recycled row does not show an earlier avatar
                // while the new one loads.
                holder.imgRecipient.setImageBitmap(BaseFragment.LOADING_SMALL);
            }
            if (recipient != null && recipient.getThumbUrl()!=null && recipient.getThumbUrl().length() > 1) {
                // The cache key is the thumbnail URL plus a suffix. The unknown-person image is
                // shown when there is no recipient or no URL longer than one character.
                LoaderCacheImage.loadImage(holder.imgRecipient, recipient.getThumbUrl(), recipient.getThumbUrl() + KeyField.PHOTO_USER_SUFFICS_THUMB);

            } else if (holder.imgRecipient != null) {
                holder.imgRecipient.setImageBitmap(BaseFragment.PERSON_UNKNOWN_SMALL);
            }
        }

        holder.bodyText.setText(getItem(position).getBody());
        return convertView;
    }

    private class Holder {
        public LinearLayout rootView;
        public TextView bodyText;
        public FrameLayout frameRecipientPhoto;
        public ImageView imgRecipient;

        private Holder(View view) {
            this.rootView = (LinearLayout) view.findViewById(R.id.item_chat_root_view);
            this.bodyText = (TextView) view.findViewById(R.id.item_chat_text_body);
            this.frameRecipientPhoto = (FrameLayout) view.findViewById(R.id.item_chat_frame_img);
            this.imgRecipient = (ImageView) view.findViewById(R.id.item_chat_img);
            // The listener is attached once per inflated view, so clicks on the avatar frame of
            // any row go to the shared onClick.
            frameRecipientPhoto.setOnClickListener(onClick);
        }
    }
}
