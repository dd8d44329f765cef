package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

/**
 * Like of an item by a buyer, joined with the last message of its conversation; dates are held
 * parsed.
 */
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
     * Database form: non-zero means true and date strings are parsed once here.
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

    /**
     * buyerId is written under "userId" and lastMessage under "body"; dates go back to strings
     * through DateUtil.dateToString.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("itemLikesId", itemLikeId);
        cv.put("itemId", itemId);
        cv.put("itemLikesConfirmed", confirmed);
        cv.put("itemLikesDeclined", declined);
        cv.put("createdAt", DateUtil.dateToString(createdAt));
        cv.put("updatedAt", DateUtil.dateToString(updateAt));
        cv.put("userId", buyerId);
        cv.put("conversationId", conversationId);
        cv.put("body", lastMessage);
        cv.put("messageUpdatedAt", DateUtil.dateToString(messageCreatedAt));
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
        return "ItemLikes{" +
                "itemLikeId=" + itemLikeId +
                ", itemId=" + itemId +
                ", conversationId=" + conversationId +
                '}';
    }
}
