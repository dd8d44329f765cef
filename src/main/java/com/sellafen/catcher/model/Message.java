/*
 * Models one chat message with sender, receiver, conversation, text, and read and system flags,
 * keeping the created and updated times as raw strings. getContentValues maps it to columns, and
 * getCreatedAt parses the created string only when asked.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

import static com.sellafen.catcher.sql.TableColumnDB.*;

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

    /**
     * Takes every field directly; the booleans arrive already converted, with no int form as in
     * Item.
     */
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
        // Parses on each call, while getCreated returns the unparsed string as stored.
        return DateUtil.getDate(created);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, idMessage);
        cv.put(FIELD_CREATED_AT, created);
        cv.put(FIELD_UPDATED_AT, updated);
        // The sender goes under the user id column, and the receiver has its own column.
        cv.put(FIELD_USER_ID, senderId);
        cv.put(FIELD_CONVERSATION_ID, conversationId);
        cv.put(FIELD_BODY, body);
        cv.put(FIELD_RECEIVER_ID, receiverId);
        cv.put(FIELD_IS_READE, isRead);
        // isSystem is written as 1 or 0, while isRead on the line above goes in as a Boolean.
        cv.put(FIELD_IS_SYSTEM, isSystem?1:0);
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
