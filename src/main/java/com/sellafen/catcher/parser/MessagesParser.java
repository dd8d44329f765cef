/*
 * Turns the server's conversation JSON into four lists: one Chat per conversation, plus the last
 * Message, the item (id and name only) and the other user found on each. A single object and an
 * array are parsed the same way. Each parse first replaces all four lists with new empty ones, and
 * the getters then hand out those lists directly. Chats are always added, but the other lists grow
 * only when their part is present, so the four lists are not index-aligned.
 */
package com.sellafen.catcher.parser;

import com.sellafen.catcher.Constant;
import com.sellafen.catcher.model.Chat;
import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.Message;
import com.sellafen.catcher.model.User;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesParser extends BaseParser {
    /**
     * Keys for the conversation object and its nested last_message, user and item objects;
     * KEY_ITEM_ID here is "item_id", a different string from KeyField.KEY_ITEM_ID.
     */
    private final static String KEY_LAST_MESSAGE = "last_message";
    private final static String KEY_UNREAD_INT = "unread_messages";
    private final static String IS_READ = "is_read";
    private final static String SENDER_ID = "sender_id";
    private final static String RECEIVER_ID = "receiver_id";
    private final static String CONVERSATION_ID = "conversation_id";
    private final static String KEY_USER = "user";
    private final static String KEY_ITEM = "item";
    private final static String KEY_ITEM_ID = "item_id";

    private LinkedList<Message> lastMessages;
    private LinkedList<Chat> chats;
    private LinkedList<User> users;
    private LinkedList<Item> itemsBaseDetails;

    /**
     * One UserParser is reused for every conversation and keeps only the latest user, so each User
     * is taken out before the next conversation is read.
     */
    private UserParser userParcer = new UserParser();
    
    @Override
    protected void parserJSONContent(JSONObject objectChat) throws JSONException {
        // Making new lists on every call drops the results of an earlier parse instead of
        // appending to them; a single object yields at most one entry in each list.
        chats = new LinkedList<>();
        lastMessages = new LinkedList<>();
        users = new LinkedList<>();
        itemsBaseDetails = new LinkedList<>();
        long id;
        long likeId;
        long sellerId;
        long buyerId;
        String body;
        String updatedAt;
        String createdAt;
        User user;

        Message lastMessage;

        // JSONObject.getLong and getInt throw JSONException when the key is absent or not numeric,
        // which aborts the whole parse; the other fields go through the inherited helpers instead.
        id = objectChat.getLong(KEY_ID);
        likeId = getLong(objectChat, KEY_LIKE_ID);
        getLong(objectChat, KEY_ITEM_ID);
        sellerId = getLong(objectChat, KEY_SELLER_ID);
        buyerId = getLong(objectChat, KEY_BUYER_ID);
        int countUnreadMessages = objectChat.getInt(KEY_UNREAD_INT);

        JSONObject messageObject = getLastMessage(objectChat);
        if (messageObject != null) {

            long lastMessageId = messageObject.getLong(KEY_ID);
            long receiverId = messageObject.getLong(RECEIVER_ID);
            long senderId = messageObject.getLong(SENDER_ID);
            // When a last message is present, the Chat id becomes the message's conversation_id,
            // replacing the id read from the conversation object itself.
            id = messageObject.getLong(CONVERSATION_ID);
            boolean is_Read = messageObject.getBoolean(IS_READ);
            body = getString(messageObject, KEY_BODY);
            updatedAt = getString(messageObject, KEY_UPDATED_AT);
            // Unlike body and updatedAt, created_at is read strictly, so a message without it
            // throws JSONException and no Chat is added.
            createdAt = messageObject.getString(KEY_CREATED_AT);
            boolean MessageIsFromBot = getBoolean(messageObject, IS_SYSTEM);

            lastMessage = new Message(lastMessageId, receiverId, senderId, id, body, createdAt, updatedAt, is_Read, MessageIsFromBot);
            lastMessages.add(lastMessage);
        } else {
            body = "";
            updatedAt = "";
            lastMessage = null;
        }

        String name;
        JSONObject itemObject = getItem(objectChat);
        if (itemObject != null) {

            name = itemObject.getString(KEY_NAME);
            itemsBaseDetails.add(new Item(itemObject.getLong(KEY_ID), name));
        } else {
            name = "";
        }
        boolean isBot = false;
        JSONObject userObject = getUser(objectChat);

        if (userObject != null) {

            // If no User comes back, nothing is added to users and isBot stays false.
            userParcer.parserJSON(userObject);

            user = userParcer.getUser();
            if (user != null) {
                users.add(user);
                // A conversation whose user has the id Constant.BOT_ID is flagged as a bot chat,
                // which is passed to Chat as 1, otherwise 0.
                isBot = user.getUserId() == Constant.BOT_ID;
            }
        }

        chats.add(new Chat(id, likeId, buyerId, sellerId, name, countUnreadMessages, lastMessage, body, updatedAt, isBot ? 1 : 0));
    }

    /**
     * Array form of the single-object parse, one Chat per element; an empty array gives empty
     * lists.
     */
    @Override
    protected void parserJSONArrayContent(JSONArray jsonArray) throws JSONException {
        // A null array leaves the lists from the previous parse in place; only a non-null array
        // resets them. For example, three conversations where only the second has an item give 3
        // chats and 1 entry in itemsBaseDetails.
        if (jsonArray != null) {
            chats = new LinkedList<>();
            lastMessages = new LinkedList<>();
            users = new LinkedList<>();
            itemsBaseDetails = new LinkedList<>();
            long id;
            long likeId;
            long sellerId;
            long buyerId;
            String body;
            String updatedAt;
            String createdAt;
            int i = 0;
            User user;

            Message lastMessage;
            // The loop body matches parserJSONContent; a JSONException on any element propagates
            // and stops the loop, leaving the entries already added for earlier elements in the
            // lists.
            for (i = 0; i < jsonArray.length(); i++) {
                JSONObject objectChat = jsonArray.getJSONObject(i);

                id = objectChat.getLong(KEY_ID);
                likeId = getLong(objectChat, KEY_LIKE_ID);
                getLong(objectChat, KEY_ITEM_ID);
                sellerId = getLong(objectChat, KEY_SELLER_ID);
                buyerId = getLong(objectChat, KEY_BUYER_ID);
                int countUnreadMessages = objectChat.getInt(KEY_UNREAD_INT);

                JSONObject messageObject = getLastMessage(objectChat);
                if (messageObject != null) {

                    long lastMessageId = messageObject.getLong(KEY_ID);
                    long receiverId = messageObject.getLong(RECEIVER_ID);
                    long senderId = messageObject.getLong(SENDER_ID);
                    id = messageObject.getLong(CONVERSATION_ID);
                    boolean is_Read = messageObject.getBoolean(IS_READ);
                    body = getString(messageObject, KEY_BODY);
                    updatedAt = getString(messageObject, KEY_UPDATED_AT);
                    createdAt = messageObject.getString(KEY_CREATED_AT);
                    boolean MessageIsFromBot = getBoolean(messageObject, IS_SYSTEM);

                    lastMessage = new Message(lastMessageId, receiverId, senderId, id, body, createdAt, updatedAt, is_Read, MessageIsFromBot);
                    lastMessages.add(lastMessage);
                } else {
                    body = "";
                    updatedAt = "";
                    lastMessage = null;
                }

                String name;
                JSONObject itemObject = getItem(objectChat);
                if (itemObject != null) {

                    name = itemObject.getString(KEY_NAME);
                    itemsBaseDetails.add(new Item(itemObject.getLong(KEY_ID), name));
                } else {
                    name = "";
                }
                boolean isBot = false;
                JSONObject userObject = getUser(objectChat);

                if (userObject != null) {

                    userParcer.parserJSON(userObject);

                    user = userParcer.getUser();
                    if (user != null) {
                        users.add(user);
                        isBot = user.getUserId() == Constant.BOT_ID;
                    }
                }

                chats.add(new Chat(id, likeId, buyerId, sellerId, name, countUnreadMessages, lastMessage, body, updatedAt, isBot ? 1 : 0));

            }
        }
    }

    @Override
    protected void cleanData() {
        lastMessages = null;
        chats = null;
        itemsBaseDetails = null;
        users = null;
    }

    /**
     * Returns the nested object, or null when the key is missing, is JSON null, or holds something
     * that is not an object; in that last case getJSONObject throws, and the exception is printed
     * and swallowed. getItem and getLastMessage follow the same pattern.
     */
    private JSONObject getUser(JSONObject jsonObject) {
        try {
            if (jsonObject.has(KEY_USER) && !jsonObject.isNull(KEY_USER)) {
                return jsonObject.getJSONObject(KEY_USER);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private JSONObject getItem(JSONObject jsonObject) {
        try {
            if (jsonObject.has(KEY_ITEM) && !jsonObject.isNull(KEY_ITEM)) {
                return jsonObject.getJSONObject(KEY_ITEM);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private JSONObject getLastMessage(JSONObject jsonObject) {
        try{
            if (jsonObject.has(KEY_LAST_MESSAGE) && !jsonObject.isNull(KEY_LAST_MESSAGE)) {
                return jsonObject.getJSONObject(KEY_LAST_MESSAGE);
            }
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The getters return the parser's own lists, not copies; each is null before any parse and
     * after cleanData.
     */
    public LinkedList<Message> getLastMessages() {
        return lastMessages;
    }

    public LinkedList<Chat> getChats() {
        return chats;
    }

    public LinkedList<User> getUsers() {
        return users;
    }

    public LinkedList<Item> getItemsBaseDetails() {
        return itemsBaseDetails;
    }
}
