/*
 * String names for intent extras and payload fields, together with shared sentinel values and
 * image-variant suffixes. CommanderService reads the command code from KEY_LINE_COMMAND. Each
 * other key works only if the side that writes an extra and the side that reads it use the same
 * constant, so changing a value changes the name both sides must agree on. The class is final and
 * holds only constants.
 */
package com.sellafen.catcher.service;

public final class KeyField {
    public final static String KEY_LINE_COMMAND = "KEY_LINE_COMMAND";

    /**
     * KEY_CODE_MESSAGE is "message", a plain word rather than the constant's own name.
     */
    public final static String KEY_CODE_MESSAGE = "message";
    public final static String KEY_ERROR_MESSAGE = "errorMessage";

    public final static String KEY_INTENT_NOTIF = "KEY_INTENT_NOTIF";
    /**
     * The _NOTIF keys here and below are the one-letter strings "p", "b", "i", "l" and "c". The
     * KEY_NOTIF_ constants are the digit strings "0" to "4", all different from each other, so any
     * two can be told apart by comparison.
     */
    public final static String KEY_TYPE_ID_NOTIF = "p";
    public final static String KEY_NEW_ITEM_WAS_ADDED = "newItemWasAdded";
    public final static String KEY_RATE_INT = "rateInt";


    public final static String KEY_USER_NAME = "userName";
    public final static String KEY_USER_ID = "userID";
    public final static String KEY_BUYER_ID = "buyerID";
    public final static String KEY_BUYER_ID_NOTIF = "b";
    public final static String KEY_NOTIF_IS_BOUGHT = "3";
    public final static String KEY_SELLER_ID = "sellerID";
    public final static String KEY_FACEBOOK_ID = "facebookID";
    /**
     * KEY_ITEM_ID here is "itemID", not the "item_id" JSON key that MessagesParser stores under
     * the same constant name, so the two are not interchangeable.
     */
    public final static String KEY_ITEM_ID = "itemID";
    public final static String KEY_OTHER_USER_ID = "otherUserID";
    public final static String KEY_RECIPIEN_ID = "recipientID";
    public final static String KEY_ITEM_ID_NOTIF = "i";
    public final static String KEY_LIKE_ID = "likeID";
    public final static String KEY_LIKE_ID_NOTIF = "l";
    public final static String KEY_ITEM_NAME = "itemName";
    public final static String KEY_FULL_NAME = "fullName";
    public final static String KEY_EMAIL = "email";
    public final static String KEY_PASSWORD = "password";
    public final static String KEY_PASSWORD_CONFIRM = "passwordRepeat";
    public final static String KEY_IS_BUYER = "isBuyer";
    public final static String KEY_DEVICE_ID_STRING = "deviceId";

    public final static String KEY_SETTING_DEVICE_LOCATION = "setDeviceLocation";
    public final static String KEY_PHOTO_ID = "photoId";
    public final static String KEY_ALBUM_ID = "albumId";
    public final static String KEY_ALBUM_NAME = "albumName";
    public final static String KEY_SETTING_PRICE_MIN = "priceMin";
    public final static String KEY_SETTING_PRICE_MAX = "priceMax";
    public final static String KEY_SETTING_DISTANCE = "setDistance";
    public final static String KEY_SETTING_LNG = "setLongitude";
    public final static String KEY_SETTING_LAT = "setLatitude";
    public final static String KEY_SETTING_IS_NEW = "setIsNew";
    public final static String KEY_SETTING_IS_USED = "setIsUsed";
    public final static String KEY_SETTING_CATEGORY_FILTER = "setCatFilter";


    public final static String KEY_PSW = "keyPSW";
    public final static String KEY_CONVERSATION_ID = "conversationId";
    public final static String KEY_CONVERSATION_ID_NOTIF = "c";

    public final static String KEY_CATEGORY_ID = "categoryId";
    public final static String KEY_ITEM_IS_USED = "itemIsUsed";

    public final static String KEY_ITEM_PRICE = "itemPrice";
    public final static String KEY_NOTIF_CHAT = "0";
    public final static String KEY_NOTIF_CAUGHT_BUYER = "1";
    public final static String KEY_NOTIF_CAUGHT_SELLER = "2";
    public final static String KEY_NOTIF_SELL = "4";
    public final static String KEY_HANDLE_BACK = "keyBack";
    public final static String KEY_RATE_PROPOSAL = "rateQuestion";
    public final static String KEY_IS_UPDATED = "keyIsUpdated";
    public final static String KEY_BODY = "body";

    public final static String KEY_FROM_NOTIF = "isFromNotif";
    public final static String KEY_NEED_REPLACE_ID_NOTIF = "replace";
    public final static String KEY_ITEM_IMAGE_PATHES = "itemImagePath";

    public final static String KEY_PATH_AVATAR = "pathAvatar";
    public final static String KEY_HEIGHT = "keyHeight";
    public final static String KEY_IMAGE = "keyImage";
    public final static String KEY_SETTINGS_SHOW_DONE = "showDone";
    public final static String KEY_DESCRIPTION = "description";
    /**
     * NULL is the four-letter text "null", not a null reference, and EMPTY_NUMERIC and
     * INTENT_EMPTY are both 0. DISTANCE_NOT_REQUIRED and DISLIKE share -1, so a value alone cannot
     * show which one is meant.
     */
    public static final String SPLIT = ":";
    public static final String NULL = "null";
    public static final String EMPTY = "";
    public static final float DISTANCE_NOT_REQUIRED = -1;
    public static final int DISLIKE = -1;
    public static final int EMPTY_NUMERIC = 0;
    /**
     * URL_LENGTH and MAIN_PHOTO are both 1.
     */
    public static final int URL_LENGTH = 1;

    public static final int MAIN_PHOTO = 1;
    /**
     * Suffix strings for image variants of users, items and albums; each value differs from all
     * the others.
     */
    public static final String PHOTO_USER_SUFFICS_THUMB = "uth";
    public static final String PHOTO_ITEM_SUFFICS_BIG_WHITE_STROKE = "itbig_w";
    public static final String PHOTO_USER_SUFFICS_BIG_WHITE_STROKE = "user_big_w";
    public static final String PHOTO_ITEM_SUFFICS_BIG = "itbg";
    public static final String PHOTO_ITEM_SQUARE_BIG = "sqr_big";

    public static final String PHOTO_ALBUM_BIG = "album_big";

    public static final String PHOTO_ITEM_SUFFICS_THUMB = "itth";
    public static final String PHOTO_USER_SUFFICS_BIG = "ubg";

    public static final int INTENT_EMPTY = 0;
}
