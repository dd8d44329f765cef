/*
 * Models an item for sale with its category, owner, price, moderation state and counts, plus
 * optional photos, owner user and like record. There are three constructors: one takes booleans
 * and a distance, one takes integer flags with photos and user, and one sets only id and name.
 * getContentValues writes the scalar fields only; photos, user and likes are not stored through
 * it.
 */
package com.sellafen.catcher.model;

import android.content.ContentValues;

import com.sellafen.catcher.utils.DateUtil;

import java.util.Date;

import static com.sellafen.catcher.sql.TableColumnDB.*;

public class Item extends Entry {
    private long itemId;
    private String name;
    private float price;
    private boolean isUsed;
    private long categoryId;
    private String createdAt;
    private String updateAt;
    private long likeId;
    private long userId;

    /**
     * Set only by the second constructor; the other two leave user and photos null.
     */
    private User user;
    private Photo[] photos;

    /**
     * Set only by the first constructor; the other two leave it at 0.
     */
    private float distance;
    private int likesCount;
    private int newBuyersCount;
    /**
     * Filled only through setLikes; no constructor sets it.
     */
    private ItemLikes likes;
    private String rejectedReason;
    private boolean approved;
    private boolean rejected;

    public Item(long itemId, String name, float price, boolean isUsed,
            long categoryId, String createdAt, String updateAt, long likeId,
            long userId, float distance, int likesCount, int newBuyersCount,
            boolean approved, boolean rejected, String rejectedReason) {
        super();
        this.itemId = itemId;
        this.name = name;
        this.price = price;
        this.isUsed = isUsed;
        this.categoryId = categoryId;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
        this.likeId = likeId;
        this.userId = userId;
        this.distance = distance;
        this.likesCount = likesCount;
        this.newBuyersCount = newBuyersCount;
        this.approved = approved;
        this.rejected = rejected;
        this.rejectedReason = rejectedReason;
    }

    /**
     * Takes the flags as ints. getBoolean maps any nonzero value to true, so approved=2 becomes
     * true and 0 becomes false. Distance is not taken here and stays 0.
     */
    public Item(long itemId, String name, float price, int isUsed,
                long categoryId, String createdAt, String updateAt, long likeId,
                long userId, Photo[] photos, User user, int likesCount, int newBuyersCount,
                int approved, int rejected, String rejectedReason) {
        super();
        this.itemId = itemId;
        this.name = name;
        this.price = price;
        this.isUsed = getBoolean(isUsed);
        this.categoryId = categoryId;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
        this.likeId = likeId;
        this.userId = userId;
        this.photos = photos;
        this.user = user;
        this.likesCount = likesCount;
        this.newBuyersCount = newBuyersCount;
        this.approved = getBoolean(approved);
        this.rejected = getBoolean(rejected);
        this.rejectedReason = rejectedReason;
    }

    /**
     * Minimal form: every other field keeps its default (null strings, 0 numbers, false flags),
     * and getContentValues would write those defaults.
     */
    public Item(long itemId, String name) {
        super();
        this.itemId = itemId;
        this.name = name;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ITEM_ID, itemId);
        cv.put(FIELD_NAME, name);
        cv.put(FIELD_ITEM_PRICE, price);
        // isUsed, approved and rejected go in as Boolean objects, unlike Message, which writes
        // isSystem as 1 or 0.
        cv.put(FIELD_ITEM_USED, isUsed);
        cv.put(FIELD_CATEGORY_ID, categoryId);
        cv.put(FIELD_CREATED_AT, createdAt);
        cv.put(FIELD_UPDATED_AT, updateAt);
        cv.put(FIELD_LIKE_ID, likeId);
        cv.put(FIELD_USER_ID, userId);
        cv.put(FIELD_DISTANCE, distance);
        cv.put(FIELD_LIKES_COUNT, likesCount);
        cv.put(FIELD_NEW_BUYERS_COUNT, newBuyersCount);
        cv.put(FIELD_APPROVED, approved);
        cv.put(FIELD_REJECTED, rejected);
        cv.put(FIELD_REJECTED_REASON, rejectedReason);
        return cv;
    }

    @Override
    public String toStringEntry() {
        // Covers the core columns but leaves out distance, the counts and the moderation flags.
        return "Items [id=" + itemId + ", name=" + name + ", price=" + price
                + ", used=" + isUsed + ", categoryId=" + categoryId
                + ", createdAt=" + createdAt + ", updateAt=" + updateAt
                + ", likeId=" + likeId + ", userId=" + userId + "]";
    }

    /**
     * Zero is false; every other value, including negatives, is true.
     */
    private boolean getBoolean(int i) {
        return i != 0;
    }

    public long getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public Date getCreatedAt() {
        // Date fields are kept as strings and parsed through DateUtil on each read.
        return DateUtil.getDate(createdAt);
    }

    public Date getUpdateAt() {
        return DateUtil.getDate(updateAt);
    }

    public long getLikeId() {
        return likeId;
    }

    public long getUserId() {
        return userId;
    }

    public String getCategoryName() {
        // Looks the name up through the DataHolder singleton on each call, casting categoryId to
        // int because that lookup takes an int.
        return DataHolder.getInstance().getCategoryName((int)categoryId);
    }

    public User getUser() {
        return user;
    }

    public Photo[] getPhotos() {
        return photos;
    }

    public Photo getMainPhoto() {
        // Returns the first non-null photo whose isMain is true, skipping null entries. If photos
        // is null or no photo is main, the result is null rather than the first photo.
        Photo res = null;
        if(photos != null) {
            for (Photo photo : photos) {
                if (photo != null && photo.isMain()) {
                    res = photo;
                    break;
                }
            }
        }
        return res;
    }

    public float getDistance() {
        return distance;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getNewBuyersCount() {
        return newBuyersCount;
    }

    public String getRejectedReason() {
        return rejectedReason;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isRejected() {
        return rejected;
    }

    /**
     * These setters change only this object; persisting the change is left to whoever writes
     * getContentValues.
     */
    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public ItemLikes getLikes() {
        return likes;
    }

    public void setLikes(final ItemLikes likes) {
        this.likes = likes;
    }

    @Override
    public String toString() {
        // Unlike toStringEntry, this includes the likes record through its own toString.
        return "Item{" +
                "itemId=" + itemId +
                ", name='" + name + '\'' +
                ", likeId=" + likeId +
                ", likes=" + likes +
                '}';
    }
}
