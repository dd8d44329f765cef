/*
 * Models a like on an item: which buyer liked which item, whether the like was confirmed or
 * declined, and the linked conversation with its last message text and time. Unlike Item, Chat and
 * Message, it keeps dates as Date objects. The string constructor parses them once, and
 * getContentValues formats them back into strings.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

import static com.sellafen.catcher.sql.TableColumnDB.*;

public class ItemLikes extends Entry {
    private long itemLikeId;
    private long itemId;
    private boolean confirmed;
    private boolean declined;
    private Date createdAt;
    private Date updateAt;
    private long buyerId;
    private long conversationId;
    private String lastMessage;
    private Date messageCreatedAt;

    /**
     * Takes ready Date objects and booleans and stores them as given.
     */
    public ItemLikes(long itemLikeId, long itemId, boolean confirmed,
            boolean declined, Date createdAt, Date updateAt, long buyerId,
                     long conversationId, String lastMessage, Date messageCreatedAt) {
        super();
        this.itemLikeId = itemLikeId;
        this.itemId = itemId;
        this.confirmed = confirmed;
        this.declined = declined;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
        this.buyerId = buyerId;
        this.conversationId = conversationId;
        this.lastMessage = lastMessage;
        this.messageCreatedAt = messageCreatedAt;
    }

    /**
     * Converts the flags with getBoolean, where any nonzero value counts as true. It parses each
     * of the three date strings through DateUtil once, at construction.
     */
    public ItemLikes(long itemLikeId, long itemId, int confirmed,
            int declined, String createdAt, String updateAt, long buyerId,
                     long conversationId, String lastMessage, String messageCreatedAt) {
        super();
        this.itemLikeId = itemLikeId;
        this.itemId = itemId;
        this.confirmed = getBoolean(confirmed);
        this.declined = getBoolean(declined);
        this.createdAt = DateUtil.getDate(createdAt);
        this.updateAt = DateUtil.getDate(updateAt);
        this.buyerId = buyerId;
        this.conversationId = conversationId;
        this.lastMessage = lastMessage;
        this.messageCreatedAt = DateUtil.getDate(messageCreatedAt);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ITEM_LIKES_ID, itemLikeId);
        cv.put(FIELD_ITEM_ID, itemId);
        // The flags go in as Boolean objects.
        cv.put(FIELD_ITEM_LIKES_CONFIRMED, confirmed);
        cv.put(FIELD_ITEM_LIKES_DECLINED, declined);
        // Dates go back to strings through DateUtil.dateToString, so a round trip passes through
        // both DateUtil methods and keeps only what their format holds.
        cv.put(FIELD_CREATED_AT, DateUtil.dateToString(createdAt));
        cv.put(FIELD_UPDATED_AT, DateUtil.dateToString(updateAt));
        // buyerId is written under the generic user id column, and the last message text goes
        // under the body column.
        cv.put(FIELD_USER_ID, buyerId);
        cv.put(FIELD_CONVERSATION_ID, conversationId);
        cv.put(FIELD_BODY, lastMessage);
        // messageCreatedAt is stored under FIELD_MESSAGE_UPDATED_AT.
        cv.put(FIELD_MESSAGE_UPDATED_AT, DateUtil.dateToString(messageCreatedAt));
        return cv;
    }

    @Override
    public String toStringEntry() {
        return null;
    }

    public long getItemLikeId() {
        return itemLikeId;
    }

    public long getItemId() {
        return itemId;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isDeclined() {
        return declined;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    /**
     * Same rule as Item's helper: only 0 is false.
     */
    private boolean getBoolean(int i) {
        return i != 0;
    }

    public long getConversationId() {
        return conversationId;
    }

    public long getBuyerId() {
        return buyerId;
    }

    public Date getMessageCreatedAt() {
        return messageCreatedAt;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    @Override
    public String toString() {
        // Prints only the three ids, not the flags or dates.
        return "ItemLikes{" +
                "itemLikeId=" + itemLikeId +
                ", itemId=" + itemId +
                ", conversationId=" + conversationId +
                '}';
    }
}
