/*
 * Parses item JSON into Item, Photo, seller User, ItemLikes and Message objects, and works out
 * each item's distance from a reference point. A single object is written straight to the database
 * through EditorDataInSQL: the seller row, the like's last message, the item row and its photos.
 * An array is instead gathered into lists and a set exposed by getters, after dropping items
 * farther than the limit given to setParam. One ItemLikesParser and one UserParser are reused for
 * every element, so their results are copied out right after each parse.
 */
package com.sellafen.catcher.parser;

import android.location.Location;

import com.sellafen.catcher.model.Item;
import com.sellafen.catcher.model.ItemLikes;
import com.sellafen.catcher.model.Message;
import com.sellafen.catcher.model.Photo;
import com.sellafen.catcher.model.User;
import com.sellafen.catcher.service.KeyField;
import com.sellafen.catcher.sql.EditorDataInSQL;
import com.sellafen.catcher.sql.SYBDExpressions;
import com.sellafen.catcher.sql.TableColumnDB;
import com.sellafen.catcher.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsParser extends BaseParser {

    private List<Item> items;
    private Set<User> users;
    private List<Photo> photos;
    private List<ItemLikes> itemLikedList;
    private long sellerId;
    private ItemLikesParser itemLikesParser = new ItemLikesParser();
    private long currentUserID;
    /**
     * Holds the reference latitude at index 0 and longitude at index 1, passed as the start point
     * to Location.distanceBetween; null means no location-based distance.
     */
    private float[] param;
    private float distance;
    /**
     * This is the reused output buffer for Location.distanceBetween, which writes the metres into
     * index 0.
     */
    private final float[] tempArray = new float[1];
    private UserParser userParser = new UserParser();
    /**
     * When this is true, the approval and rejection keys are ignored and every item comes out
     * approved and not rejected.
     */
    private boolean isForWishlist;
    private List<Message> messagesList;
    protected static final String KEY_NEW_BUYERS = "new_buyers";

    public ItemsParser(boolean isForWishlist) {
        this.isForWishlist = isForWishlist;
    }

    public void setSellerId(long sellerId) {
        this.sellerId = sellerId;
    }

    public void setCurrentUserID(long currentUserID) {
        this.currentUserID = currentUserID;
    }

    public void setParam(float[] param, float distance) {
        this.param = param;
        this.distance = distance;
    }

    /**
     * Missing id, name, price, used, category or date keys throw from the org.json getters and
     * fail this element. The like id is read as an int through the BaseParser helper and widened
     * to long.
     */
    private Item getItem(long sellerId, JSONObject jsonObject, float sellerLat, float sellerLng) throws JSONException {
        long id = jsonObject.getLong(KEY_ID);
        String name = jsonObject.getString(KEY_NAME);
        float price = (float) jsonObject.getDouble(KEY_PRICE);
        boolean used = jsonObject.getBoolean(KEY_USED);
        int categoryId = jsonObject.getInt(KEY_CATEGORY_ID);
        String createdAt = jsonObject.getString(KEY_CREATED_AT);
        String updateAt = jsonObject.getString(KEY_UPDATED_AT);
        long likeId = getInt(jsonObject, KEY_LIKE_ID);
        int likesCount = getInt(jsonObject, KEY_LIKES_COUNT);
        int newBuyersCount = getInt(jsonObject, KEY_NEW_BUYERS);
        boolean approved = true;
        boolean rejected = false;
        String rejectedReason = "";
        // The defaults stand unless the keys are present and boolean; a non-boolean value is
        // printed and ignored. The rejection reason is read only together with rejected.
        if (!isForWishlist) {
            if (jsonObject.has(KEY_APPROVED))
                try {
                    approved = jsonObject.getBoolean(KEY_APPROVED);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            if (jsonObject.has(KEY_REJECTED))
                try {
                    rejected = jsonObject.getBoolean(KEY_REJECTED);
                    rejectedReason = getString(jsonObject, KEY_REJECTED_REASON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        // The default of 5000 applies when no reference point is set. For example, a seller 2500 m
        // from param gives tempArray[0] = 2500 and a distance of 2.5.
        float distance = 5000;
        if (param != null) {
            Location.distanceBetween(param[0], param[1], sellerLat, sellerLng, tempArray);
            distance = tempArray[0] / 1000;
        }
        return new Item(id, name, price, used, categoryId, createdAt, updateAt, likeId, sellerId, distance, likesCount
                , newBuyersCount, approved, rejected, rejectedReason);
    }

    /**
     * The first argument is the owning item id, stored alongside the photo's own id; all six keys
     * read here are required by the org.json getters.
     */
    private Photo getItemPhoto(long id, JSONObject photosJsonObject) throws JSONException {
        long photoId = photosJsonObject.getLong(KEY_ID);
        boolean main = photosJsonObject.getBoolean(KEY_MAIN);
        String imageUrl = photosJsonObject.getString(KEY_IMAGE_URL);
        String imageThumbUrl = photosJsonObject.getString(KEY_THUMB_URL);
        Date imageCreatedAt = DateUtil.getDate(photosJsonObject.getString(KEY_CREATED_AT));
        Date imageUpdateAt = DateUtil.getDate(photosJsonObject.getString(KEY_UPDATED_AT));
        return new Photo(id, photoId, main, imageUrl, imageThumbUrl, imageCreatedAt, imageUpdateAt);
    }

    @Override
    protected void parserJSONContent(JSONObject jsonObject) throws JSONException {
        float lat = 0.0f;
        float lng = 0.0f;
        // A missing seller skips the users-table update and leaves sellerId at its previous value
        // with lat/lng at 0, so a set param then measures to (0, 0).
        try {
            userParser.parserJSON(jsonObject.getJSONObject(KEY_SELLER));
            sellerId = userParser.getUser().getUserId();
            EditorDataInSQL.update(TableColumnDB.TABLE_USERS, userParser.getUser().getContentValues(), String.format(SYBDExpressions.WHERE_USER_ID, sellerId));
            lat = userParser.getUser().getLat();
            lng = userParser.getUser().getLng();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Item tempItem = getItem(sellerId, jsonObject, lat, lng);
        // Only the like's last message is inserted into the message table; the ItemLikes itself is
        // not stored here.
        if (jsonObject.has(KEY_LIKE))
            try {
                itemLikesParser.setItemId(tempItem.getItemId());
                itemLikesParser.parserJSON(jsonObject.getJSONObject(KEY_LIKE));
                EditorDataInSQL.insertInTable(TableColumnDB.TABLE_MESSAGE, itemLikesParser.getLastMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // A fresh list, so only this item's photos are collected and written.
        photos = new ArrayList<Photo>();
        getPhotos(jsonObject, tempItem.getItemId());
        EditorDataInSQL.update(TableColumnDB.TABLE_ITEMS, tempItem.getContentValues(), String.format(SYBDExpressions.WHERE_ITEM_ID, tempItem.getItemId()));
        EditorDataInSQL.insertInTable(TableColumnDB.TABLE_PHOTOS, photos);
    }

    @Override
    protected void parserJSONArrayContent(JSONArray jsonArray) throws JSONException {
        items = new ArrayList<Item>();
        users = new HashSet<User>();
        photos = new ArrayList<Photo>();
        itemLikedList = new ArrayList<ItemLikes>();
        messagesList = new ArrayList<Message>();
        for (int i = 0; i < jsonArray.length(); i++) {
            float lat = 0.0f;
            float lng = 0.0f;
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            try {
                // currentUserID carries the seller id into getItem, so an element without a seller
                // reuses the id from setCurrentUserID or from the previous element. The set
                // removes duplicate sellers according to User's equals and hashCode.
                if (jsonObject.has(KEY_SELLER)) {
                    userParser.parserJSON(jsonObject.getJSONObject(KEY_SELLER));
                    users.add(userParser.getUser());
                    currentUserID = userParser.getId();
                    lat = userParser.getUser().getLat();
                    lng = userParser.getUser().getLng();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Item tempItem = getItem(currentUserID, jsonArray.getJSONObject(i), lat, lng);
            // For example, setParam(point, 10) keeps an item 2.5 km away and drops one 12 km away,
            // together with its like, messages and photos. With param null every item reports
            // 5000, so only a limit of at least 5000, or DISTANCE_NOT_REQUIRED, keeps it.
            if (distance == KeyField.DISTANCE_NOT_REQUIRED || distance >= tempItem.getDistance()) {
                try {
                    itemLikesParser.setItemId(tempItem.getItemId());
                    // An item without a like must not take the previous item's like and messages.
                    if (jsonObject.has(KEY_LIKE))
                        itemLikesParser.parserJSON(jsonObject.getJSONObject(KEY_LIKE));
                    else
                        itemLikesParser.cleanCashedData();
                    // A null like is skipped, so itemLikedList may hold fewer entries than items.
                    ItemLikes tempItemLike = itemLikesParser.getItemLike();
                    if (tempItemLike != null)
                        itemLikedList.add(tempItemLike);
                    LinkedList<Message> temp = itemLikesParser.getLastMessage();
                    if (temp != null)
                        messagesList.addAll(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Photos are appended to the shared list with their item id, so getPhotos returns
                // the photos of all kept items together.
                getPhotos(jsonObject, tempItem.getItemId());
                items.add(tempItem);
            }
        }
    }

    /**
     * param is cleared along with the results, so a later parse measures no distance unless
     * setParam is called again; currentUserID is not reset.
     */
    @Override
    protected void cleanData() {
        items = null;
        users = null;
        photos = null;
        distance = 0;
        sellerId = 0;
        itemLikedList = null;
        messagesList = null;
        param = null;
    }

    /**
     * org.json's getJSONArray throws JSONException when the photos key is missing, so every item
     * must carry a photos array.
     */
    private void getPhotos(JSONObject jsonObject, long itemId) throws JSONException {
        JSONArray photosJsonArray = jsonObject.getJSONArray(KEY_PHOTOS);
        // Photos are skipped silently when the list is null.
        if (photosJsonArray == null || photos == null) return;
        for (int j = 0; j < photosJsonArray.length(); j++) {
            photos.add(getItemPhoto(itemId, photosJsonArray.getJSONObject(j)));
        }
    }

    public List<Item> getItems() {
        return items;
    }

    public Set<User> getUsers() {
        return users;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<ItemLikes> getItemLiked() {
        return itemLikedList;
    }

    public List<Message> getMessagesList() {
        return messagesList;
    }
}
