/*
 * Names every table and column used in SQL by the sql package as string constants, so that
 * queries, the selection templates in SYBDExpressions and content values all spell identifiers the
 * same way. The class is final and holds only constants. Being compile-time constant strings, they
 * are copied into each class that uses them, so changing one needs those classes rebuilt too.
 * Since SQLite matches these names against stored schemas, a changed value refers to a different
 * table or column than before.
 */
package com.sellafen.catcher.sql;

public final class TableColumnDB {

    /**
     * Table names, given to SQLiteQueryBuilder.setTables and to the insert, update and delete
     * calls in SYBD.
     */
    public static final String TABLE_ITEMS                     = "Items";
    public static final String TABLE_CATEGORY                  = "Category";
    public static final String TABLE_USERS                     = "Users";
    public static final String TABLE_PHOTOS                    = "Photos";
    public static final String TABLE_ITEM_LIKES                = "ItemLikes";
    public static final String TABLE_CHAT                      = "ChatTable";
    public static final String TABLE_WISHLIST                  = "Wishlist";
    public static final String TABLE_MESSAGE                   = "Message";
    public static final String TABLE_USER_PROFILE              = "UserProfile";
    public static final String TABLE_SERVICE_POSTPONED_SYNCH   = "ServicePostponedSynch";
    public static final String TABLE_SERVICE_POSTPONED_SYNCH_IMG   = "ServicePostponedSynchImg";


    /**
     * "_id" is the row-id column name that Android's CursorAdapter requires. It is also used by
     * WHERE_ID and SORT_ID_INDEX.
     */
    public static final String FIELD_ID                         = "_id";
    public static final String FIELD_FACEBOOK_ID                = "facebookId";
    public static final String FIELD_API_TOKEN                  = "apiToken";
    public static final String FIELD_NAME                       = "name";
    public static final String FIELD_AVATAR_URL                 = "avatarUrl";
    public static final String FIELD_INVITE_URL                 = "inviteUrl";
    public static final String FIELD_INVITES_LEFT               = "inviteLeft";
    public static final String FIELD_UNREAD_MESSAGRS            = "unreadMessages";
    public static final String FIELD_ALLOWED_ITEMS_LEFT         = "allowedItemsLeft";

    public static final String FIELD_DESCRIPTION_USER           = "descriptionUser";
    public static final String FIELD_RATING                     = "rating";
    public static final String FIELD_LIKES_COUNT                = "likesCount";
    public static final String FIELD_NEW_BUYERS_COUNT           = "newBuyersCount";
    public static final String FIELD_CREATED_AT                 = "createdAt";
    public static final String FIELD_LAST_ACTIVE_AT             = "lastActiveAt";
    public static final String FIELD_LAST_SIGN_IN_AT            = "lastSignInAt";

    /**
     * categoryId is matched by WHERE_CATEGORY_ID and by the OR-joined category filter. userId,
     * distance, latitude and longitude back the user, distance and localisation selections.
     */
    public static final String FIELD_CATEGORY_ID                = "categoryId";
    public static final String FIELD_USER_ID                    = "userId";
    public static final String FIELD_DISTANCE                   = "distance";
    public static final String FIELD_LATITUDE                   = "latitude";
    public static final String FIELD_LONGITUDE                  = "longitude";
    public static final String FIELD_ITEM_DISLIKE               = "itemDislike";
    public static final String FIELD_ITEM_LIKE                  = "itemLike";
    public static final String FIELD_SELLER_ID                  = "sellerId";

    /**
     * itemId appears in most item, photo and like selections. main is tested against 1 to pick a
     * main photo, and position gives ascending photo order.
     */
    public static final String FIELD_ITEM_ID                    = "itemId";
    public static final String FIELD_PHOTO_ID                   = "photoId";
    public static final String FIELD_POSITION                   = "position";
    public static final String FIELD_PHOTO_MAIN                 = "main";


    /**
     * lastMessageID must be above 0 for WHERE_LAST_MESSAGE_ID to match. It is also the second key,
     * after ordered, in the descending message sort.
     */
    public static final String FIELD_LAST_MESSAGE_ID            = "lastMessageID";
    public static final String FIELD_CONVERSATION_ID            = "conversationId";
    public static final String FIELD_UPDATED_AT                 = "updatedAt";
    public static final String FIELD_BUYER_ID                   = "buyerId";
    /**
     * itemLikesId and likeId each give a descending sort. likeId also splits rows into liked (>0)
     * and not liked (<=0).
     */
    public static final String FIELD_ITEM_LIKES_ID              = "itemLikesId";
    public static final String FIELD_LIKE_ID                    = "likeId";
    public static final String FIELD_ORDER                      = "ordered";

    /**
     * itemUsed is compared as an integer (=0 or !=0).
     */
    public static final String FIELD_ITEM_USED                  = "itemUsed";
    public static final String FIELD_ITEM_PRICE                 = "itemPrice";
    public static final String FIELD_IMAGE_URL                  = "imageUrl";
    public static final String FIELD_THUMB_URL                  = "thumbUrl";
    /**
     * itemSold, itemLikesConfirmed and itemLikesDeclined are compared with the text '1' in
     * SYBDExpressions.
     */
    public static final String FIELD_SOLD                       = "itemSold";
    public static final String FIELD_ITEM_LIKES_CONFIRMED       = "itemLikesConfirmed";
    public static final String FIELD_ITEM_LIKES_DECLINED        = "itemLikesDeclined";


    public static final String FIELD_BODY                       = "body";
    public static final String FIELD_RECEIVER_ID                = "receiverId";
    public static final String FIELD_MESSAGE_UPDATED_AT         = "messageUpdatedAt";
    public static final String FIELD_IS_SYSTEM                  = "isSystem";
    public static final String FIELD_IS_READE                   = "isRead";

    /**
     * Column names for the two postponed-sync tables; the values are stored exactly as spelled
     * here.
     */
    public static final String FIELD_SERVICE_POSTPONED_SYNCH_ID  = "servisePostponedSynchId";
    public static final String FIELD_SERVICE_POSTPONED_SYNCH_IMG_PATH  = "servisePostponedSynchImgPat";
    public static final String FIELD_REQUEST_TO_SERVER  = "requestToServer";



    /**
     * Columns that are not referenced by any expression in SYBDExpressions.
     */
    public static final String  FIELD_REJECTED          = "rejected";
    public static final String  FIELD_REJECTED_REASON   = "rejectedReason";
    public static final String  FIELD_APPROVED          = "approved";

    public static final String  FIELD_IS_VERIFIED       = "isVerified";

}
