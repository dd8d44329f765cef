package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

/**
 * Chat message row; dates are held as the raw strings and parsed only in getCreatedAt.
 */
public class Message extends Entry{
    private long idMessage;
    private long receiverId;
    private long senderId;

    private long conversationId;

    private String body;

    private String created;

    private String updated;

    private boolean isRead;

    private boolean isSystem;

    public Message(long idMessage, long receiverId, long senderId, long conversationId, String body, String created, String updated, boolean isRead, boolean isSystem) {
        this.idMessage = idMessage;
        this.receiverId = receiverId;
        this.senderId = senderId;
        this.conversationId = conversationId;
        this.body = body;
        this.created = created;
        this.updated = updated;
        this.isRead = isRead;
        this.isSystem = isSystem;
    }


    public long getReceiverId() {
        return receiverId;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getBody() {
        return body;
    }

    public Date getCreatedAt() {
        return DateUtil.getDate(created);
    }

    /**
     * idMessage becomes the "_id" key and senderId goes under "userId".
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", idMessage);
        cv.put("createdAt", created);
        cv.put("updatedAt", updated);
        cv.put("userId", senderId);
        cv.put("conversationId", conversationId);
        cv.put("body", body);
        cv.put("receiverId", receiverId);
        // isRead is put as a boolean, isSystem as an explicit 1 or 0; both end up as 1 or 0 in
        // SQLite.
        cv.put("isRead", isRead);
        cv.put("isSystem", isSystem?1:0);
        return cv;
    }

    @Override
    public String toStringEntry() {
        return "body =" + body;
    }


    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    public long getIdMessage() {
        return idMessage;
    }

    public long getConversationId() {
        return conversationId;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSystem() {
        return isSystem;
    }
}
