/*
 * Static helpers that turn Entry models or raw ContentValues into writes through the app's
 * ContentResolver, against CatcherContentProvider URIs. The collection overloads convert each
 * element with getContentValues into an array for bulkInsert, and skip the call entirely when the
 * input is null or empty. The field helpers build a one-column ContentValues plus a WHERE clause
 * from SYBDExpressions templates, then go through update, which drops constraint violations. Only
 * the methods marked synchronized serialize with each other on the class lock; the rest do not.
 */
package com.sellafen.catcher.sql;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import com.sellafen.catcher.App;
import com.sellafen.catcher.model.Entry;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import static com.sellafen.catcher.sql.SYBDExpressions.*;
import static com.sellafen.catcher.sql.TableColumnDB.*;

public class EditorDataInSQL {
    private static final Executor executorDataHolder = Executors.newFixedThreadPool(3);

    /**
     * Fills the array in the set's iteration order. It returns null for a null or empty set, but
     * the public callers already filter those cases out.
     */
    private static ContentValues[] getContentValues(Set<? extends Entry> model) {
        if (model == null || model.size() <= 0) return null;
        ContentValues[] contentValues = new ContentValues[model.size()];
        int i = 0;
        for (Entry temp : model) {
            contentValues[i] = temp.getContentValues();
            ++i;
        }
        return contentValues;
    }

    private static ContentValues[] getContentValues(List<? extends Entry> model) {
        if (model == null || model.size() <= 0) return null;
        ContentValues[] contentValues = new ContentValues[model.size()];
        int i = 0;
        for (Entry temp : model) {
            contentValues[i] = temp.getContentValues();
            ++i;
        }
        return contentValues;
    }

    private static ContentValues[] getContentValues(Entry[] model) {
        if (model == null || model.length <= 0) return null;
        ContentValues[] contentValues = new ContentValues[model.length];
        int i = 0;
        for (Entry temp : model) {
            contentValues[i] = temp.getContentValues();
            ++i;
        }
        return contentValues;
    }

    /**
     * Copies the list into an array of the same size. A null list would throw here, so callers
     * check for null first.
     */
    private static ContentValues[] convertToArray(List<ContentValues> contentValuesList) {
        ContentValues[] contentValues = new ContentValues[contentValuesList.size()];
        int i = 0;
        for (ContentValues temp : contentValuesList) {
            contentValues[i] = temp;
            ++i;
        }
        return contentValues;
    }

    /**
     * Passes no selection, so the provider deletes with no row filter.
     */
    public synchronized static void deleteAllFromTable(String table) {
        App.getInstance().getContentResolver().delete(CatcherContentProvider.getUrl(table), null, null);
    }

    public static void insertInTable(String table, Entry[] data) {
        if (data != null && data.length > 0) {
            App.getInstance().getContentResolver().bulkInsert(CatcherContentProvider.getUrl(table), getContentValues(data));
        }
    }

    public static synchronized void insertInTable(String table, List<? extends Entry> data) {
        if (data != null && data.size() > 0) {
            App.getInstance().getContentResolver().bulkInsert(CatcherContentProvider.getUrl(table), getContentValues(data));
        }
    }

    /**
     * The where string is passed as is, with no selection args, so every value must already be
     * embedded in it.
     */
    public static void deleteAllFromTable(String table, String where) {
        App.getInstance().getContentResolver().delete(CatcherContentProvider.getUrl(table), where, null);
    }

    public static void insertInTable(String table, Set<? extends Entry> data) {
        if (data != null && data.size() > 0) {
            App.getInstance().getContentResolver().bulkInsert(CatcherContentProvider.getUrl(table), getContentValues(data));
        }
    }

    public static void insertInTableList(String table, List<ContentValues> data) {
        if (data != null && data.size() > 0) {
            App.getInstance().getContentResolver().bulkInsert(CatcherContentProvider.getUrl(table), convertToArray(data));
        }
    }

    /**
     * Uses a single insert rather than bulkInsert, and skips the call when the ContentValues is
     * empty.
     */
    public static void insertInTable(String table, ContentValues data) {
        if (data != null && data.size() > 0) {
            App.getInstance().getContentResolver().insert(CatcherContentProvider.getUrl(table), data);
        }
    }

    /**
     * A SQLiteConstraintException is caught and discarded, so the caller gets no signal that the
     * row stayed unchanged. A null contentValues makes the call a no-op.
     */
    public synchronized static void update(String table, ContentValues contentValues, String where) {
        if (contentValues != null) {
            try {
                App.getInstance().getContentResolver().update(CatcherContentProvider.getUrl(table), contentValues, where, null);
            } catch (SQLiteConstraintException e) {
                ;
            }
        }
    }

    /**
     * Clears the wish-list mark by writing likeId 0 on the matching item row; the row itself is
     * kept.
     */
    public static void deleteFromWishList(long itemId) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_LIKE_ID, 0);
        update(TABLE_ITEMS,
                cv, String.format(WHERE_ITEM_ID, itemId));
    }

    public static void deleteItem(long itemId) {
        App.getInstance().getContentResolver().delete(CatcherContentProvider.getUrl(TABLE_ITEMS),
                String.format(WHERE_ITEM_ID, itemId), null);
    }

    /**
     * Writes the same column and uses the same WHERE template as updateItemsLeft.
     */
    public static void setCurrentUserAllowedItems(long userId, int allowedItemsCount) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ALLOWED_ITEMS_LEFT, allowedItemsCount);
        update(TABLE_USER_PROFILE, cv,
                String.format(WHERE_USER_ID, userId));
    }

    public static void updateUnreadMessages(final long conversationId) {
        // The update runs on a new thread so the caller is not blocked. No callback reports when
        // it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put(FIELD_UNREAD_MESSAGRS, 0);
                EditorDataInSQL.update(TABLE_CHAT,
                        cv, String.format(WHERE_CONVERSATION_ID, conversationId));
            }
        }).start();
    }

    public synchronized static void setItemTemporalLikeId(long itemId) {
        ContentValues cv = new ContentValues();
        // Writes likeId -1, which is distinct from the 0 that deleteFromWishList writes.
        cv.put(FIELD_LIKE_ID, -1);
        update(TABLE_ITEMS, cv, String.format(WHERE_ITEM_ID, itemId));
    }

    public static void setItemLikeDeclined(long itemLikeId) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ITEM_LIKES_DECLINED, true);
        update(TABLE_ITEM_LIKES,
                cv, String.format(WHERE_ITEM_LIKE_ID, itemLikeId));
    }

    /**
     * Stores newBuyers as the new count without subtracting it from the stored value. Callers must
     * therefore pass the already reduced number, for example 2 when the count falls from 3.
     */
    public static void decreaseNewBuyers(long itemId, int newBuyers) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_NEW_BUYERS_COUNT, newBuyers);
        update(TABLE_ITEMS,
                cv, String.format(WHERE_ITEM_ID, itemId));
    }

    public static void updateItemsLeft(long userId, int left) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ALLOWED_ITEMS_LEFT, left);
        update(TABLE_USER_PROFILE, cv,
                String.format(WHERE_USER_ID, userId));
    }

    public static void setItemSold(long itemId) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_SOLD, true);
        update(TABLE_ITEMS, cv,
                String.format(WHERE_ITEM_ID, itemId));
    }

    public static void setItemLikeConfirmed(long likeId) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ITEM_LIKES_CONFIRMED, true);
        update(TABLE_ITEM_LIKES, cv,
                String.format(WHERE_ITEM_LIKE_ID, likeId));
    }

    /**
     * Deletes the item rows selected by WHERE_LIKED_FALSE_AND_USER_ID_NOT, formatted with userId.
     */
    public static void deleteItemsToBuy(long userId) {
        App.getInstance().getContentResolver().delete(
                CatcherContentProvider.getUrl(TABLE_ITEMS),
                String.format(WHERE_LIKED_FALSE_AND_USER_ID_NOT, userId), null);
    }

    /**
     * Writes through the marked URI, so the provider inserts with conflict replace into the
     * stripped table name.
     */
    public static void insertInTableConflictReplace(String table, List<? extends Entry> data) {
        // Null or empty data skips the resolver call.
        if (data != null && data.size() > 0) {
            App.getInstance().getContentResolver().bulkInsert(
                    CatcherContentProvider.getUrlConflictReplace(table), getContentValues(data));
        }
    }
}
