/*
 * Parses like records, each pairing an item with a buyer and optionally a conversation whose last
 * message is extracted. The single-object path builds one ItemLikes in itemLike, and the array
 * path fills itemLikes and users so that index i of each describes the same element. Both paths
 * pass the conversation's last message through addLastMessage into lastMessageList, which is
 * recreated at the start of each call. One UserParser parses every buyer, and the id from
 * setItemId is copied into each record.
 */
package com.sellafen.catcher.parser;

import com.sellafen.catcher.model.ItemLikes;
import com.sellafen.catcher.model.Message;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLikesParser extends BaseParser {

    private static final String BODY = "body";
    private static final String UPDATE_AT = "updated_at";
    private static final String CREATE_AT = "created_at";
    private static final String ID = "id";
    private static final String RECEIVER_ID = "receiver_id";
    private static final String SENDER_ID = "sender_id";
    private static final String CONVERSATION_ID = "conversation_id";
    private static final String IS_READ = "is_read";

    private ItemLikes[] itemLikes;
    private long itemId;
    private User[] users;
    /**
     * One instance is reused for every buyer, so its getId and getUser reflect only the most
     * recently parsed buyer and are read right after each parse.
     */
    private UserParser userParser = new UserParser();
    private long buyerId;
    private boolean confirmed;
    private boolean declined;
    private LinkedList<Message> lastMessageList;
    private ItemLikes itemLike;

    public ItemLikesParser() {
    }

    public void setBuyerId(long buyerId) {
        this.buyerId = buyerId;
    }

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {
        lastMessageList = new LinkedList<Message>();
        // A missing id, created_at or updated_at key throws JSONException out of this method,
        // after lastMessageList has already been replaced.
        long itemLikeId = jsonObject.getLong(ID);
        confirmed = getBoolean(jsonObject, KEY_CONFIRMED);
        declined = getBoolean(jsonObject, KEY_DECLINED);
        Date createdAt = DateUtil.getDate(jsonObject.getString(CREATE_AT));
        Date updateAt = DateUtil.getDate(jsonObject.getString(UPDATE_AT));
        // Any exception from the buyer object is caught and printed, so a like is still built;
        // buyerId then keeps the value from setBuyerId or an earlier parse.
        try {
            userParser.parserJSON(jsonObject.getJSONObject(KEY_BUYER));
            buyerId = userParser.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long conversationId;
        String lastMessage;
        Date messageCreatedAt;
        // There are three outcomes. With no conversation, the id is 0, the text is empty and the
        // date is null. A conversation without a usable last message keeps its id, with empty text
        // and a null date. Otherwise the body and date are taken and the message is appended to
        // lastMessageList.
        JSONObject jsonObjectConversation = getConversation(jsonObject);
        if (jsonObjectConversation != null && jsonObjectConversation.length() != 0) {
            conversationId = jsonObjectConversation.getInt(ID);
            JSONObject jsonObjectLastMessage = getLastMessage(jsonObjectConversation);
            if (jsonObjectLastMessage != null && jsonObjectLastMessage.length() != 0) {
                lastMessage = getString(jsonObjectLastMessage, BODY);
                messageCreatedAt = DateUtil.getDate(getString(jsonObjectLastMessage, CREATE_AT));
                addLastMessage(jsonObjectLastMessage);
            } else {
                lastMessage = "";
                messageCreatedAt = null;
            }
        } else {
            conversationId = 0;
            lastMessage = "";
            messageCreatedAt = null;
        }
        itemLike = (new ItemLikes(itemLikeId, itemId, confirmed, declined, createdAt, updateAt, buyerId, conversationId, lastMessage, messageCreatedAt));
    }

    /**
     * The org.json getters here throw JSONException if any of these keys is missing, and that
     * exception propagates out of the calling parse method.
     */
    private void addLastMessage(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong(ID);
        long receiverid = jsonObject.getLong(RECEIVER_ID);
        long senderid = jsonObject.getLong(SENDER_ID);
        long conversationid = jsonObject.getLong(CONVERSATION_ID);
        boolean isRead = jsonObject.getBoolean(IS_READ);
        String body = jsonObject.getString(BODY);
        String updateAt = jsonObject.getString(UPDATE_AT);
        String createdAt = jsonObject.getString(CREATE_AT);
        boolean isSystem = getBoolean(jsonObject, IS_SYSTEM);
        lastMessageList.add(new Message(id, receiverid, senderid, conversationid, body, createdAt, updateAt, isRead, isSystem));
    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonArray) throws JSONException {
        lastMessageList = new LinkedList<Message>();
        // An empty array returns here with itemLikes and users untouched, so they keep whatever
        // they held before.
        if (jsonArray.length() == 0) return;
        itemLikes = new ItemLikes[jsonArray.length()];
        users = new User[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            long itemLikeId = jsonObject.getLong(ID);
            boolean confirmed = getBoolean(jsonObject, KEY_CONFIRMED);
            boolean declined = getBoolean(jsonObject, KEY_DECLINED);
            Date createdAt = DateUtil.getDate(jsonObject.getString(CREATE_AT));
            Date updateAt = DateUtil.getDate(jsonObject.getString(UPDATE_AT));
            // Unlike the single-object path, this call is not wrapped in a try, so a bad buyer
            // object aborts the whole array.
            userParser.parserJSON(jsonObject.getJSONObject(KEY_BUYER));
            long conversationId;
            String lastMessage;
            Date messageCreatedAt;
            JSONObject jsonObjectConversation = getConversation(jsonObject);
            if (jsonObjectConversation != null && jsonObjectConversation.length() != 0) {
                conversationId = jsonObjectConversation.getInt(ID);
                JSONObject jsonObjectLastMessage = getLastMessage(jsonObjectConversation);
                if (jsonObjectLastMessage != null && jsonObjectLastMessage.length() != 0) {
                    lastMessage = getString(jsonObjectLastMessage, BODY);
                    messageCreatedAt = DateUtil.getDate(getString(jsonObjectLastMessage, CREATE_AT));
                    addLastMessage(jsonObjectLastMessage);
                } else {
                    lastMessage = "";
                    messageCreatedAt = null;
                }
            } else {
                conversationId = 0;
                lastMessage = "";
                messageCreatedAt = null;
            }
            // The buyer id comes straight from userParser for this element; the array path neither
            // reads nor changes the buyerId field.
            itemLikes[i] = (new ItemLikes(itemLikeId, itemId, confirmed, declined, createdAt, updateAt, userParser.getId(), conversationId, lastMessage, messageCreatedAt));
            users[i] = (userParser.getUser());
        }
    }

    @Override
    protected void cleanData() {
        this.itemId = 0;
        itemLikes = null;
        users = null;
        buyerId = 0;
        lastMessageList = null;
        itemLike = null;
    }

    /**
     * Falls back to an empty object when last_message is missing or not an object, so callers test
     * length() rather than catching.
     */
    private JSONObject getLastMessage(JSONObject jsonObject) {
        JSONObject json;
        try {
            json = jsonObject.getJSONObject(KEY_LAST_MESSAGE);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return json;
    }


    /**
     * Returns null, not an empty object, when the input is null or the conversation key is absent
     * or not an object, which is why callers check both null and length().
     */
    private JSONObject getConversation(JSONObject jsonObject) {
        JSONObject object = null;
        if (jsonObject != null && jsonObject.has(KEY_CONVERSATION))
            try {
                object = jsonObject.getJSONObject(KEY_CONVERSATION);
            } catch (JSONException e) {
            }
        return object;
    }

    public ItemLikes[] getItemLikes() {
        return itemLikes;
    }

    public User[] getUsers() {
        return users;
    }


    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Holds at most one message after a single-object parse, and one per like that has a last
     * message after an array parse.
     */
    public LinkedList<Message> getLastMessage() {
        return lastMessageList;
    }

    public ItemLikes getItemLike() {
        return itemLike;
    }
}
