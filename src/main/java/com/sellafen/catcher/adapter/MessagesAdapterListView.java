/*
 * Feeds an array of Chat conversations into a ListView, one row per chat, from the array last
 * passed to changeData. getView inflates a row and stores its ViewHolder under the tag_view_holder
 * tag on first use, reads it back on recycled rows, then onBindViewHolder fills it. The row's
 * content comes from whichever side of the chat is not the current user, looked up together with
 * the item through the shared DataHolder. Conversation, recipient, item id and item name are
 * stored as tags on the row, and one click listener is attached to every row and avatar.
 */
package com.sellafen.catcher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellafen.catcher.R;
import com.sellafen.catcher.api.LoaderCacheImage;
import com.sellafen.catcher.fragment.BaseFragment;
import com.sellafen.catcher.model.Chat;
import com.sellafen.catcher.model.DataHolder;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.utils.DateUtil;

public class MessagesAdapterListView extends BaseAdapter {

    /**
     * Row title pattern: recipient name, then item name in parentheses, e.g. user name "U" and
     * item "Lamp" give "U (Lamp)".
     */
    private final static String MESSAGE_TITLE = "%s (%s)";
    /**
     * Null until changeData is first called, which makes getCount report zero rows.
     */
    private Chat[] records;
    /**
     * One listener shared by every row's root view and avatar image, attached when each ViewHolder
     * is built.
     */
    private View.OnClickListener onClickListener;
    /**
     * Used only to get a LayoutInflater when a new row is created.
     */
    private Context context;
    /**
     * The item id of the row being bound, looked up through the chat's like id.
     */
    private long tempItemId;

    public MessagesAdapterListView(Context context, View.OnClickListener onClickListener){
        this.context = context;
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces the whole array and redraws the list; passing null empties it.
     */
    public void changeData(Chat[] data) {
        this.records = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (records != null) ? records.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null for a null array or a position past the end, instead of indexing.
        return (records != null && records.length > position) ? records[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so the same chat can get a different id after changeData.
        return position;
    }

    /**
     * Every visible-row branch sets each view explicitly because the holder may come from a
     * recycled row still showing another conversation.
     */
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder != null) {

            Chat tempRecord = records[position];
            long tempRecipientId;
            long myId = DataHolder.getInstance().getCurrentUserId();
            // The current user may be either party; the recipient is the other id. With buyer 7
            // and seller 9, current user 7 gives recipient 9, and any other current user, 9
            // included, gives recipient 7.
            if (tempRecord.getBuyerId() == myId) {
                tempRecipientId = tempRecord.getSellerId();
            } else {
                tempRecipientId = tempRecord.getBuyerId();
            }
            // Read only from DataHolder, so a user not yet held there yields null and the
            // hidden-row branch below.
            User tempRecipient = DataHolder.getInstance().getUserOnId(tempRecipientId);

            // Conversations whose recipient is not cached get a hidden row, but the row still
            // counts in getCount; a recycled row is shown again for a known recipient.
            if (tempRecipient != null) {
                viewHolder.rootView.setVisibility(View.VISIBLE);

                // Verified recipients get a check badge at the right of the title; the else clears
                // it so a recycled row drops an earlier badge.
                if (tempRecipient.isVerified()) {
                    viewHolder.tvNameObject.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_is_checked_small, 0);
                } else {
                    viewHolder.tvNameObject.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (viewHolder.imageMain != null) {
                    // Placeholder set first so a recycled row does not show the previous
                    // recipient's avatar while the new one loads.
                    viewHolder.imageMain.setImageBitmap(BaseFragment.LOADING_SMALL);
                    // A thumbnail URL of length 0 or 1 counts as absent and shows the
                    // unknown-person image instead.
                    if (tempRecipient.getThumbUrl() != null && tempRecipient.getThumbUrl().length() > 1) {
                        LoaderCacheImage.loadImage(viewHolder.imageMain,
                                tempRecipient.getThumbUrl(),
                                tempRecipient.getThumbUrl() + KeyField.PHOTO_USER_SUFFICS_THUMB);
                    } else {
                        viewHolder.imageMain.setImageBitmap(BaseFragment.PERSON_UNKNOWN_SMALL);
                    }
                }

                // Worked out even when the chat has its own item name, because the value is also
                // stored in the row's tag_id tag below.
                tempItemId = DataHolder.getInstance().getItemIdOnLikeId(tempRecord.getLikeId());
                // Title source order: the chat's own item name, else the name of the item held in
                // DataHolder, else the recipient name alone; getItemName must not return null
                // here.
                if (tempRecord.getItemName().length() > 0) {
                    viewHolder.tvNameObject.setText(String.format(MESSAGE_TITLE, tempRecipient.getUserName(), tempRecord.getItemName()));
                } else {
                    Item tempItem = DataHolder.getInstance().getItemOnId(tempItemId);
                    if(tempItem != null){
                        viewHolder.tvNameObject.setText(String.format(MESSAGE_TITLE, tempRecipient.getUserName(), tempItem.getName()));
                    } else {
                        viewHolder.tvNameObject.setText(tempRecipient.getUserName());
                    }
                }

                viewHolder.tvLastMessage.setText(tempRecord.getLastMessageBody().trim());

                // The time label is filled only when the trimmed last message is non-empty, so a
                // chat with a blank last message shows no time.
                if (tempRecord.getLastMessageBody().trim().length() > 0) {
                    viewHolder.tvTime.setText(DateUtil.getDaysAgo(tempRecord.getLastMessageUpdateAt()));
                } else {
                    viewHolder.tvTime.setText("");
                }

                //unread count
                if (tempRecord.getUnreadMessages() > 0) {
                    if (viewHolder.tvUnreadCount.getVisibility() == TextView.GONE || viewHolder.tvUnreadCount.getVisibility() == TextView.INVISIBLE) {
                        viewHolder.tvUnreadCount.setVisibility(TextView.VISIBLE);
                    }
                    viewHolder.tvUnreadCount.setText(String.valueOf(tempRecord.getUnreadMessages()));
                } else {
                    if (viewHolder.tvUnreadCount.getVisibility() == TextView.VISIBLE) {
                        viewHolder.tvUnreadCount.setVisibility(TextView.GONE);
                    }
                }

                // The avatar carries the recipient id too, so a click on either the image or the
                // row can identify the user.
                viewHolder.imageMain.setTag(R.id.tag_recipient_id, tempRecipientId);
                viewHolder.rootView.setTag(R.id.tag_conversation_id, tempRecord.getConversationId());
                viewHolder.rootView.setTag(R.id.tag_recipient_id, tempRecipientId);
                viewHolder.rootView.setTag(R.id.tag_id, tempItemId);
                viewHolder.rootView.setTag(R.id.tag_item_name, tempRecord.getItemName());

            } else {
                viewHolder.rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflated against parent but not attached, since the ListView attaches the returned row
     * itself; the holder is stored as a tag so getView can find it when the row is recycled.
     */
    public ViewHolder  onCreateViewHolder(ViewGroup parent) {
        LayoutInflater fromParent = LayoutInflater.from(context);
        View v = fromParent.inflate(R.layout.item_messages, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(R.id.tag_view_holder, holder);
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder tempHolder;

        // With no view to recycle a new row and holder are built; otherwise the holder comes from
        // the tag set in onCreateViewHolder.
        if (convertView == null) {
            tempHolder = onCreateViewHolder(parent);
            convertView = tempHolder.rootView;
        } else {
            tempHolder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);
        }

        onBindViewHolder(tempHolder, position);

        return convertView;
    }

    /**
     * Keeps the row's child views so binding needs no findViewById calls; it is an inner class so
     * it can reach the adapter's click listener.
     */
    class ViewHolder {

        private TextView tvNameObject;
        private View rootView;
        private ImageView imageMain;
        private TextView tvLastMessage;
        private TextView tvTime;
        private TextView tvUnreadCount;

        public ViewHolder(View tempView) {
            rootView = tempView;
            imageMain = (ImageView) tempView.findViewById(R.id.item_message_image_main);
            tvNameObject = (TextView) tempView.findViewById(R.id.item_message_tv_name_item);
            tvLastMessage = (TextView) tempView.findViewById(R.id.item_message_tv_message);
            tvTime = (TextView) tempView.findViewById(R.id.item_message_tv_time);
            tvUnreadCount = (TextView) tempView.findViewById(R.id.item_message_tv_unreadCount);
            // Both views get the same listener; the tags set during binding carry the data for the
            // click.
            imageMain.setOnClickListener(onClickListener);
            rootView.setOnClickListener(onClickListener);
        }
    }

}
