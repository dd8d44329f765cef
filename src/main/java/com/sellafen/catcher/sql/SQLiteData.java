/*
 * SQLiteOpenHelper for the Catcher database, with the schema held as string constants built from
 * TableColumnDB table names. onCreate runs the eight CREATE TABLE statements. onUpgrade drops
 * every known table, including two postponed-sync tables this helper never creates, and then
 * rebuilds the eight. Any version change therefore discards all cached rows. Each table keys on
 * one id column declared PRIMARY KEY ON CONFLICT REPLACE, so inserting an existing id overwrites
 * that row instead of failing.
 */
package com.sellafen.catcher.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.sellafen.catcher.sql.TableColumnDB.*;

public class SQLiteData extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Catcher";
    /**
     * Raising this number runs onUpgrade on existing installs, which wipes and rebuilds every
     * table. Lowering it makes SQLiteOpenHelper's default downgrade handling throw when the
     * database is opened.
     */
    private static final int NOW_VERSION = 36;

    /**
     * Example: table t and field f produce "REFERENCES t(f) ON DELETE CASCADE".
     */
    private static final String REFERENCES_DELETE_CASCADE = "REFERENCES %s(%s) ON DELETE CASCADE";

    /**
     * Opens a CREATE TABLE statement with no implicit id column. Each schema constant appends its
     * own primary key and the closing parenthesis with the semicolon.
     */
    private static String BASE_STRING_CREATE_TABLE_NOT_BASE_ID(String tableName) {
        return "CREATE TABLE " + tableName + " ( ";
    }

    /**
     * IF EXISTS lets onUpgrade drop tables that were never created without throwing.
     */
    private static String DROP_TABLE_IF_EXIST(String tableName) {
        return "drop table IF EXISTS " + tableName;
    }

    private static String getPeferencesDeleteCascade(String tableName, String field) {
        return String.format(REFERENCES_DELETE_CASCADE, tableName, field);
    }

    /**
     * Column names are quoted, and any ContentValues key written to this table must match one of
     * them, or SQLite rejects the write as naming an unknown column.
     */
    private static final String QUERY_CREATE_TABLE_USER_PROFILE = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_USER_PROFILE) + " " +
            "'userId' LONG PRIMARY KEY ON CONFLICT REPLACE, " +
            " 'name' VARCHAR(255) NOT NULL, " +
            " 'facebookId' VARCHAR(16) NOT NULL, " +
            " 'apiToken' VARCHAR(255), " +
            " 'rating' LONG NOT NULL, " +
            " 'avatarUrl' VARCHAR(255), " +
            " 'thumbUrl' VARCHAR(255), " +
            " 'lastSignInAt' VARCHAR(50), " +
            " 'latitude' DOUBLE, " +
            " 'longitude' DOUBLE, " +
            " 'lastActiveAt' VARCHAR(50), " +
            " 'descriptionUser' VARCHAR(255), " +
            " 'allowedItemsLeft' INT, " +
            " 'inviteUrl' VARCHAR(255), " +
            " 'inviteLeft' INT, " +
            " 'isVerified' INTEGER DEFAULT 0 );";

    /**
     * The userId reference is built from TABLE_ITEMS and FIELD_USER_ID with ON DELETE CASCADE.
     * SQLite enforces such clauses only while foreign keys are enabled on the connection.
     */
    private static final String QUERY_CREATE_TABLE_ITEMS = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_ITEMS) + " " +
            "'itemId' LONG PRIMARY KEY ON CONFLICT REPLACE, "+
            " 'name' VARCHAR(255) NOT NULL, "+
            " 'itemPrice' FLOAT NOT NULL, "+
            " 'itemUsed' BOOLEAN DEFAULT false, "+
            " 'categoryId' LONG NOT NULL, " +
            " 'createdAt' DATE DEFAULT NULL, " +
            "'updatedAt' DATE DEFAULT NULL, " +
            " 'likeId' LONG, "+
            " 'userId' LONG " + getPeferencesDeleteCascade(TABLE_ITEMS, FIELD_USER_ID) + ", "+
            " 'itemSold' BOOLEAN DEFAULT false, "+
            " 'distance' FLOAT, "+
            " 'likesCount' INT, " +
            " 'newBuyersCount' INT, " +
            " 'approved' BOOLEAN DEFAULT false, " +
            " 'rejected' BOOLEAN DEFAULT false, " +
            " 'rejectedReason'  VARCHAR(70) );";

    /**
     * Other users are cached here, separate from the signed-in profile table, with defaults for
     * facebookId and name instead of NOT NULL.
     */
    private static final String QUERY_CREATE_TABLE_USERS = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_USERS) + " " +
            "'userId' LONG PRIMARY KEY ON CONFLICT REPLACE, " +
            " 'facebookId' VARCHAR(16) DEFAULT '', " +
            " 'name' VARCHAR(50) DEFAULT '', " +
            " 'avatarUrl' VARCHAR(255), " +
            " 'thumbUrl' VARCHAR(255), " +
            " 'rating' FLOAT, " +
            "'latitude' DOUBLE, " +
            " 'longitude' DOUBLE, " +
            " 'lastSignInAt' DATE DEFAULT NULL, " +
            " 'lastActiveAt' DATE DEFAULT NULL, " +
            " 'descriptionUser' VARCHAR(255), " +
            " 'allowedItemsLeft' INT, " +
            " 'inviteUrl' VARCHAR(255), " +
            " 'inviteLeft' INT, " +
            " 'isVerified' INTEGER DEFAULT 0 );";

    /**
     * Every photo row needs an itemId. Its cascade clause is built from TABLE_PHOTOS and
     * FIELD_ITEM_ID.
     */
    private static final String QUERY_CREATE_TABLE_PHOTOS = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_PHOTOS) + " " +
            "'photoId' LONG PRIMARY KEY ON CONFLICT REPLACE, " +
            "'main' BOOLEAN DEFAULT false, " +
            " 'itemId' LONG NOT NULL " + getPeferencesDeleteCascade(TABLE_PHOTOS, FIELD_ITEM_ID) + ", "+
            " 'imageUrl' VARCHAR(255), "+
            " 'thumbUrl' VARCHAR(255), "+
            " 'createdAt' VARCHAR(50), "+
            " 'updatedAt' VARCHAR(50) );";

    private static final String QUERY_CREATE_TABLE_CATEGORY = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_CATEGORY) + " " +
            "'categoryId' LONG PRIMARY KEY ON CONFLICT REPLACE, " +
            "'name' VARCHAR(255) NOT NULL, " +
            " 'createdAt' VARCHAR(50), " +
            " 'updatedAt' VARCHAR(50), " +
            " 'position' INTEGER, "+
            " 'imageUrl' VARCHAR(255) );";

    /**
     * A like row also stores its conversation id and a message body with its update time next to
     * the confirmed and declined flags.
     */
    private static final String QUERY_CREATE_TABLE_ITEM_LIKES = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_ITEM_LIKES) + " " +
            "'itemLikesId' LONG NOT NULL PRIMARY KEY ON CONFLICT REPLACE, " +
            "'itemId' LONG NOT NULL " + getPeferencesDeleteCascade(TABLE_ITEM_LIKES, FIELD_ITEM_ID) + ", "+
            " 'itemLikesConfirmed' BOOLEAN DEFAULT false, " +
            " 'itemLikesDeclined' BOOLEAN DEFAULT false, " +
            " 'createdAt' DATE DEFAULT NULL, " +
            " 'updatedAt' DATE DEFAULT NULL, " +
            " 'userId' LONG NOT NULL, " +
            " 'conversationId' LONG, " +
            " 'body' TEXT, " +
            " 'messageUpdatedAt' DATE DEFAULT NULL );";

    /**
     * Keyed on _id, the column name Android cursor adapters expect.
     */
    private static final String QUERY_CREATE_TABLE_MESSAGE = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_MESSAGE) + " " +
            "'_id' LONG NOT NULL PRIMARY KEY ON CONFLICT REPLACE, " +
            "'isRead' BOOLEAN DEFAULT false, " +
            " 'createdAt' VARCHAR(50), " +
            " 'updatedAt' VARCHAR(50), " +
            " 'userId' LONG NOT NULL, " +
            " 'receiverId' LONG NOT NULL, " +
            " 'body' TEXT, " +
            " 'conversationId' LONG NOT Null, " +
            " 'isSystem' INTEGER DEFAULT 0  );";

    /**
     * One row per conversation: a repeated conversationId replaces the whole row, including
     * unreadMessages.
     */
    private static final String QUERY_CREATE_TABLE_CHAT = BASE_STRING_CREATE_TABLE_NOT_BASE_ID(TABLE_CHAT) + " " +
            "'conversationId' LONG NOT NULL PRIMARY KEY ON CONFLICT REPLACE, " +
            "'likeId' LONG , " +
            " 'sellerId' LONG NOT NULL , " +
            " 'buyerId' LONG NOT NULL , " +
            " 'name' VARCHAR(50) , " +
            " 'unreadMessages' INT, " +
            " 'lastMessageID' LONG , " +
            " 'body' TEXT, " +
            " 'updatedAt' VARCHAR(50), " +
            " 'ordered' INTEGER DEFAULT 0 );";



    /**
     * The null factory selects the default cursor. The file is opened, and created or upgraded,
     * only on the first getReadableDatabase or getWritableDatabase call.
     */
    public SQLiteData(Context context) {
        super(context, DATABASE_NAME, null, NOW_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(QUERY_CREATE_TABLE_ITEMS);
        db.execSQL(QUERY_CREATE_TABLE_USERS);
        db.execSQL(QUERY_CREATE_TABLE_PHOTOS);
        db.execSQL(QUERY_CREATE_TABLE_CATEGORY);
        db.execSQL(QUERY_CREATE_TABLE_USER_PROFILE);
        db.execSQL(QUERY_CREATE_TABLE_ITEM_LIKES);
        db.execSQL(QUERY_CREATE_TABLE_MESSAGE);
        db.execSQL(QUERY_CREATE_TABLE_CHAT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the tables before recreating them, because the CREATE statements have no IF NOT
        // EXISTS and would fail on an existing table. oldVersion and newVersion are not consulted.
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_ITEMS));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_USERS));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_PHOTOS));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_CATEGORY));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_USER_PROFILE));
        // The two postponed-sync tables are only dropped here; nothing in this helper creates them
        // again.
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_SERVICE_POSTPONED_SYNCH));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_SERVICE_POSTPONED_SYNCH_IMG));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_ITEM_LIKES));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_MESSAGE));
        db.execSQL(DROP_TABLE_IF_EXIST(TABLE_CHAT));
        db.execSQL(QUERY_CREATE_TABLE_ITEMS);
        db.execSQL(QUERY_CREATE_TABLE_USERS);
        db.execSQL(QUERY_CREATE_TABLE_PHOTOS);
        db.execSQL(QUERY_CREATE_TABLE_CATEGORY);
        db.execSQL(QUERY_CREATE_TABLE_USER_PROFILE);
        db.execSQL(QUERY_CREATE_TABLE_ITEM_LIKES);
        db.execSQL(QUERY_CREATE_TABLE_MESSAGE);
        db.execSQL(QUERY_CREATE_TABLE_CHAT);
    }
}
