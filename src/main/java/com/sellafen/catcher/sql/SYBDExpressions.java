/*
 * Holds SQL fragments built by joining TableColumnDB column names: selection templates with %s
 * placeholders for String.format, ORDER BY clauses and pieces for joining conditions. The
 * constants are concatenated from one another at class load, so changing a column name in
 * TableColumnDB changes every expression built from it. SYBD extends this class, so it sees the
 * strings unqualified.
 */
package com.sellafen.catcher.sql;

public abstract class SYBDExpressions {

    public static final String WHERE_USER_ID = TableColumnDB.FIELD_USER_ID + "=%s";

    public static final String WHERE_SELLER_ID = TableColumnDB.FIELD_SELLER_ID + "=%s";

    /**
     * Has two placeholders, user then item, so format(…, 5, 7) yields "userId=5 AND itemId=7".
     */
    public static final String WHERE_USER_ID_AND_ITEM_ID = WHERE_USER_ID + " AND "
            + TableColumnDB.FIELD_ITEM_ID + "=%s";

    public static final String WHERE_ITEM_ID_AND_MAIN_TRUE = TableColumnDB.FIELD_ITEM_ID
            + "=%s AND " + TableColumnDB.FIELD_PHOTO_MAIN + "=1";

    public static final String WHERE_ITEM_ID = TableColumnDB.FIELD_ITEM_ID + "=%s";

    public static final String WHERE_CATEGORY_ID = TableColumnDB.FIELD_CATEGORY_ID + "=%s";

    public static final String WHERE_ID = TableColumnDB.FIELD_ID + "=%s";

    public static final String WHERE_CONVERSATION_ID = TableColumnDB.FIELD_CONVERSATION_ID + "=%s";

    public static final String WHERE_DISTANCE_LESS = TableColumnDB.FIELD_DISTANCE + "<=%s";

    public static final String WHERE_LOCALISATION_TRUE = TableColumnDB.FIELD_LATITUDE + ">0 AND "
            + TableColumnDB.FIELD_LONGITUDE + ">0";

    /**
     * The like flags and itemSold are compared as the text '1', not as a number.
     */
    public static final String WHERE_ITEM_ID_NOT_DECLINED = WHERE_ITEM_ID + " AND "
            + TableColumnDB.FIELD_ITEM_LIKES_DECLINED + "!='1'";

    public static final String WHERE_USER_ID_NOT_SOLD = WHERE_USER_ID + " AND "
            + TableColumnDB.FIELD_SOLD + "!='1'";

    public static final String WHERE_ITEM_ID_CONVERSATION_ID = WHERE_ITEM_ID + " AND "
            + WHERE_CONVERSATION_ID;

    /**
     * Keeps the single itemId placeholder and adds both flag tests: not declined and confirmed.
     */
    public static final String WHERE_ITEM_ID_CONFIRMED = WHERE_ITEM_ID_NOT_DECLINED + " AND "
            + TableColumnDB.FIELD_ITEM_LIKES_CONFIRMED + "='1'";

    /**
     * Expands to "itemId=%s AND userId=%s"; the second argument is matched against the userId
     * column.
     */
    public static final String WHERE_ITEM_ID_AND_BUYER_ID = WHERE_ITEM_ID + " AND " + WHERE_USER_ID;

    public static final String WHERE_ITEM_LIKE_ID = TableColumnDB.FIELD_ITEM_LIKES_ID + "=%s";

    public static final String WHERE_LIKED_TRUE = TableColumnDB.FIELD_LIKE_ID + ">0";

    public static final String WHERE_LAST_MESSAGE_ID = TableColumnDB.FIELD_LAST_MESSAGE_ID + ">0";

    public static final String WHERE_LIKED_FALSE_AND_USER_ID_NOT = TableColumnDB.FIELD_LIKE_ID
            + "<=0 AND " + TableColumnDB.FIELD_USER_ID + "!=%s";

    public static final String INT_TRUE = "!=0";

    public static final String INT_FALSE = "=0";

    public static final String AND = " AND ";

    public static final String COMMA = ",";

    public static final String SUM_COLUMN = "sum(%s)";

    public static final String WHERE_FOR_MESSAGE = TableColumnDB.FIELD_CONVERSATION_ID + "=%s";

    /**
     * Each piece ends with " OR ", so for ids 3 and 8 the joined pieces read "categoryId=3 OR
     * categoryId=8 OR ".
     */
    public static final String CATEGORY_FILTER_GENERATING =  TableColumnDB.FIELD_CATEGORY_ID + "=%s OR ";

    public static final String CATEGORY_FILTER_SEPARATED =  " AND (%s)";

    /**
     * Value 4, the length of that trailing " OR ". Cutting it off and formatting into
     * CATEGORY_FILTER_SEPARATED gives " AND (categoryId=3 OR categoryId=8)".
     */
    public static final int OR_WITH_SPACES = " OR ".length();

    public static final String SORT_INDEX_ITEM_LIKES_ID = TableColumnDB.FIELD_ITEM_LIKES_ID + " DESC";

    public static final String SORT_INDEX_FIELD_LIKE_ID = TableColumnDB.FIELD_LIKE_ID + " DESC";

    public static final String SORT_INDEX_UPDATE_DATE = TableColumnDB.FIELD_UPDATED_AT + " DESC";

    public static final String SORT_MESSAGE_ID_INDEX_DESC = TableColumnDB.FIELD_ORDER + " DESC, "
            + TableColumnDB.FIELD_LAST_MESSAGE_ID + " DESC";

    public static final String SORT_ID_INDEX = TableColumnDB.FIELD_ID + " ASC";

    public static final String SORT_INDEX_POSSITION = TableColumnDB.FIELD_POSITION + " ASC";

    /**
     * Starts with " AND " so it can be appended to an existing selection; this one matches
     * itemUsed=0 and the next one itemUsed!=0.
     */
    public static final String IS_USED_NOT_NEW = AND + TableColumnDB.FIELD_ITEM_USED + INT_FALSE;

    public static final String IS_NEW_NOT_USED = AND + TableColumnDB.FIELD_ITEM_USED + INT_TRUE;

}
