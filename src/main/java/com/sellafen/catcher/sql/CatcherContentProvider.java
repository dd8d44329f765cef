/*
 * ContentProvider for the com.sellafen.catcher authority. It maps each URI to a table through the
 * URI's last path segment and hands every operation to the static SYBD helpers. getUrl builds
 * plain table URIs. getUrlConflictReplace appends a marker, which bulkInsert detects and strips to
 * switch to conflict-replace inserts. The SYBD instance is obtained in onCreate and closed again
 * in finalize.
 */
package com.sellafen.catcher.sql;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CatcherContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.sellafen.catcher";

    public static final String AUTHORITY_CONTENT = "content://" + AUTHORITY + "/%s";
    /**
     * The suffix marks a table for bulk insert with conflict replace; it must stay equal to REPLACE
     * for the stripping in bulkInsert to work.
     */
    public static final String AUTHORITY_CONTENT_REPLACE = "content://" + AUTHORITY + "/%s_PEPLACE";
    private static final String REPLACE = "_PEPLACE";

    public static final String TABLE_TEST = "name";
    public static final Uri getUrl(@Nullable String tableName) {
        return Uri.parse(String.format(AUTHORITY_CONTENT, tableName));
    }

    /**
     * REPLACE is eight characters long, so this is 8; bulkInsert uses it to cut the marker off the
     * end of the name.
     */
    private static int REPLACE_LENGTH = REPLACE.length();

    @Override
    public boolean onCreate() {
        SYBD.getInstance(getContext());
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        SYBD.getInstance(getContext()).closeConnect();
        super.finalize();
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return SYBD.query(uri, getTableName(uri), projection,
                selection, selectionArgs, sortOrder);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return SYBD.insert(uri, getTableName(uri), values);
    }

    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
        // Any table name containing the marker is routed to the conflict-replace insert, with the
        // trailing marker removed.
        String tableName = getTableName(uri);
        // Example: the segment items_PEPLACE has length 13, and 13 minus REPLACE_LENGTH 8 leaves
        // "items". A name that contains the marker somewhere other than at the end still loses its
        // last eight characters.
        return (tableName.contains(REPLACE) ?
                SYBD.bulkInsertConflictReplace(uri, tableName.substring(0, tableName.length() - REPLACE_LENGTH), values) :
                SYBD.bulkInsert(uri, tableName, values));
    }

    private String getTableName(Uri uri) {
        return uri.getLastPathSegment();
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return SYBD.delete(getTableName(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return SYBD.update(getTableName(uri), values, selection, selectionArgs);
    }

    public static Uri getUrlConflictReplace(String tableName) {
        return Uri.parse(String.format(AUTHORITY_CONTENT_REPLACE, tableName));
    }
}
