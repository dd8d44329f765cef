/*
 * Models one conversation summary row: ids that tie it to a like, a buyer and a seller, the item
 * name, an unread count, and the last message's text and time. getContentValues turns it into
 * column values for the database. Dates stay as strings and are parsed only when read.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

import static com.sellafen.catcher.sql.TableColumnDB.*;

public class Chat extends Entry {
    private long conversationId;

    private long likeId;

    private long buyerId;

    private long sellerId;

    private String itemName;

    private int unreadMessages;

    private Message lastMessage;

    private long messageId;

    private String lastMessageBody;

    private String lastMessageUpdateAt;

    private int order = 0;

    /**
     * Leaves lastMessage null and order at 0, and keeps the message id only in messageId.
     */
    public Chat(long conversationId, long likeId, long buyerId, long sellerId,
                String itemName, int unreadMessages, long messageId,
                String lastMessageBody, final String lastMessageUpdateAt) {
        super();
        this.conversationId = conversationId;
        this.likeId = likeId;
        // Seller and buyer are assigned in a different order from the parameters, which list
        // buyerId before sellerId.
        this.sellerId = sellerId;
        this.buyerId = buyerId;
        this.itemName = itemName;
        this.unreadMessages = unreadMessages;
        this.messageId = messageId;
        this.lastMessageBody = lastMessageBody;
        this.lastMessageUpdateAt = lastMessageUpdateAt;
    }

    /**
     * Takes a full Message object and a sort order, but leaves messageId at 0.
     */
    public Chat(long conversationId, long likeId, long buyerId, long sellerId,
                String itemName, int unreadMessages, Message lastMessage,
                String lastMessageBody, final String lastMessageUpdateAt, int order) {
        super();
        this.conversationId = conversationId;
        this.likeId = likeId;
        this.sellerId = sellerId;
        this.buyerId = buyerId;
        this.itemName = itemName;
        this.unreadMessages = unreadMessages;
        this.lastMessage = lastMessage;
        this.lastMessageBody = lastMessageBody;
        this.lastMessageUpdateAt = lastMessageUpdateAt;
        this.order = order;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_CONVERSATION_ID, conversationId);
        cv.put(FIELD_LIKE_ID, likeId);
        cv.put(FIELD_SELLER_ID, sellerId);
        cv.put(FIELD_BUYER_ID, buyerId);
        // The item name goes under the shared FIELD_NAME column.
        cv.put(FIELD_NAME, itemName);
        cv.put(FIELD_UNREAD_MESSAGRS, unreadMessages);
        // The column is filled from lastMessage, not from messageId. A Chat built with the first
        // constructor therefore stores 0 here even when messageId was set.
        cv.put(FIELD_LAST_MESSAGE_ID, lastMessage == null ? 0L : lastMessage.getIdMessage());
        cv.put(FIELD_BODY, lastMessageBody);
        cv.put(FIELD_UPDATED_AT, lastMessageUpdateAt);
        cv.put(FIELD_ORDER, order);
        return cv;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getLastMessageBody() {
        return lastMessageBody;
    }

    public Date getLastMessageUpdateAt() {
        // Parses the stored string through DateUtil on each call. The raw string is what gets
        // saved.
        return DateUtil.getDate(lastMessageUpdateAt);
    }

    @Override
    public String toStringEntry() {
        return null;
    }

    public long getConversationId() {
        return conversationId;
    }

    public long getLikeId() {
        return likeId;
    }

    public long getSellerId() {
        return sellerId;
    }

    public long getBuyerId() {
        return buyerId;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public String getItemName() {
        return itemName;
    }
}
