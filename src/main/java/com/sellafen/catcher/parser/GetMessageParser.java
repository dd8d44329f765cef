/*
 * Converts message JSON, either one object or an array of them, into Message instances held in a
 * LinkedList typed by the Entry base. Each parse call replaces the list first, so getlist returns
 * only the latest call's messages, and cleanData sets it to null.
 */
package com.sellafen.catcher.parser;

import com.sellafen.catcher.model.Entry;
import com.sellafen.catcher.model.Message;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageParser extends BaseParser {

    private static final String BODY = "body";
    private static final String UPDATE_AT = "updated_at";
    private static final String CREATE_AT = "created_at";
    private static final String ID = "id";
    private static final String RECEIVER_ID = "receiver_id";
    private static final String SENDER_ID = "sender_id";
    private static final String CONVERSATION_ID = "conversation_id";
    private static final String IS_READ = "is_read";
    private LinkedList<Entry> list;

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {
        // The list is created before the null check, so a null object yields an empty list rather
        // than null.
        list = new LinkedList<Entry>();
        if (jsonObject == null) return;
        // These org.json getters throw JSONException on a missing or unconvertible key, leaving
        // the list empty; is_system is read through the BaseParser helper instead.
        long id = jsonObject.getLong(ID);
        long receiverid = jsonObject.getLong(RECEIVER_ID);
        long senderid = jsonObject.getLong(SENDER_ID);
        long conversationid = jsonObject.getLong(CONVERSATION_ID);
        boolean isRead = jsonObject.getBoolean(IS_READ);
        String body = jsonObject.getString(BODY);
        String updateAt = jsonObject.getString(UPDATE_AT);
        String createdAt = jsonObject.getString(CREATE_AT);
        boolean isSystem = getBoolean(jsonObject, IS_SYSTEM);
        list.add(new Message(id, receiverid, senderid, conversationid, body, createdAt, updateAt, isRead, isSystem));
    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonObject) throws JSONException {
        // This is the same reset as the single-object path: a null or empty array gives an empty
        // list.
        list = new LinkedList<Entry>();
        if (jsonObject == null) return;
        // Order is kept, and a failing element stops the loop with the earlier messages already in
        // the list.
        for (int i = 0; i < jsonObject.length(); i++) {
            JSONObject object = jsonObject.getJSONObject(i);
            long id = object.getLong(ID);
            long receiverid = object.getLong(RECEIVER_ID);
            long senderid = object.getLong(SENDER_ID);
            long conversationid = object.getLong(CONVERSATION_ID);
            boolean isRead = object.getBoolean(IS_READ);
            String body = object.getString(BODY);
            String updateAt = object.getString(UPDATE_AT);
            String createdAt = object.getString(CREATE_AT);
            boolean isSystem = getBoolean(object, IS_SYSTEM);
            list.add(new Message(id, receiverid, senderid, conversationid, body, createdAt, updateAt, isRead, isSystem));
        }
    }

    @Override
    protected void cleanData() {
        list = null;
    }

    public LinkedList<Entry> getlist() {
        return list;
    }
}
