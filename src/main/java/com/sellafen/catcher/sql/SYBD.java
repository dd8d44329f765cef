/*
 * Keeps one process-wide set of SQLite connections (an SQLiteData helper plus a writable and a
 * readable database) in static volatile fields, and offers static query, insert, bulk insert,
 * update and delete calls over them. getInstance must run before any static call, because those
 * calls read sybd.context and the connection fields without checking them. Its first call builds
 * the singleton, whose constructor opens the connections, and each later call reopens any
 * connection that was closed. Successful inserts notify the content resolver on the given Uri so
 * observing cursors reload, and closeConnect closes everything and drops the helper.
 */
package com.sellafen.catcher.sql;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class SYBD extends SYBDExpressions{

	private static final String TAG = "SYBD";
	private static final int COUNT_RECORD_UPDATE_NULL = 0;
	private static final int TIME_OUT = 300;
	/**
	 * Tries to open the writable database before its failure is passed on to the caller.
	 */
	private static final int OPEN_TRIES = 10;

	public Context context;
	private static final String NULL_COLUMN_HACK = "";

    private static volatile SYBD sybd;
	private static volatile SQLiteData db;	
    private static volatile SQLiteDatabase db_Writable;
    private static volatile SQLiteDatabase db_Readable;
    
    /**
     * Reads through the readable connection and registers the cursor on uri, so a later
     * notifyChange on that Uri from insert or the bulk inserts marks it stale.
     */
    public static Cursor query(Uri uri, String tableName,
            String[] projection, String selection, String[] selectionArgs, 
            String sortOrder) {
        SQLiteQueryBuilder qBuilder =
                new SQLiteQueryBuilder();
        qBuilder.setTables(tableName);
        Cursor cursor = qBuilder.query(
        		db_Readable,
                projection, 
                selection, 
                selectionArgs, 
                null, 
                null, 
                sortOrder);
        cursor.setNotificationUri(sybd.context.getContentResolver(), uri);
        return cursor;
    }
    
	public static int delete(String tableName, String selection, String[] selectionArgs) {
        return db_Writable.delete(
        		tableName, 
        		selection, 
        		selectionArgs);
    }
	
	/**
	 * CONFLICT_REPLACE removes a row that clashes on a unique key before inserting. A result of -1
	 * (error) or 0 leaves the Uri null and sends no notification, while row id 42 appends /42 to
	 * uri and notifies on that Uri.
	 */
	public static Uri insert(Uri uri, String tableName, ContentValues values) {			
        long rowID=db_Writable.insertWithOnConflict(tableName, NULL_COLUMN_HACK, values, SQLiteDatabase.CONFLICT_REPLACE);
        Uri _uri=null;
        if (rowID>0) {
            _uri = ContentUris.withAppendedId(uri, rowID);
            sybd.context.getContentResolver().notifyChange(_uri, null);
        }
        
        return _uri;
    }
	
	/**
	 * A null array returns 0 and null entries are skipped. insertOrThrow throws on the first
	 * failing row, which skips setTransactionSuccessful, so endTransaction rolls back the whole
	 * batch and the exception reaches the caller.
	 */
	public static int bulkInsert(Uri uri, String table, ContentValues[] values) {
		int numInserted = 0;
		if (values != null) {
			db_Writable.beginTransaction();

			try {
				for (ContentValues cv : values) {
					if (cv != null) {
						long newID = db_Writable.insertOrThrow(table, NULL_COLUMN_HACK, cv);

						if (newID > 0) {
							++numInserted;
						}
					}
				}
				db_Writable.setTransactionSuccessful();
				// The change is announced inside the transaction, before endTransaction commits
				// it.
				sybd.context.getContentResolver().notifyChange(uri, null);
			} finally {
				db_Writable.endTransaction();
			}
		}
		return numInserted;
	}

	/**
	 * Works as an upsert: when no row matches, values are inserted as a new row but the returned
	 * count stays 0. For example, an update matching nothing inserts one row and returns 0, and no
	 * notification is sent either way.
	 */
	public static int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated=db_Writable.update(
        		tableName, 
        		values, 
        		selection, 
        		selectionArgs);
        
        if (rowsUpdated<=COUNT_RECORD_UPDATE_NULL) {
            db_Writable.insertOrThrow( tableName, null, values);
        }
        
        return rowsUpdated;
    }
	
	/**
	 * Synchronized so that two first callers cannot build two instances. Only the first caller's
	 * context is stored in the context field; later contexts are used only to rebuild the helper
	 * after closeConnect.
	 */
	public static synchronized SYBD getInstance(Context context) {
		if (sybd == null) {
			sybd = new SYBD(context);
		} else {
			openConnect(context);
		}

		return sybd;

	}

	private SYBD(Context context) {
		openConnect(context);
		this.context = context;
	}

	@SuppressWarnings("TryWithIdenticalCatches")
	private static synchronized void openWritable(Context context, int tries) {
		try {
			db_Writable = db.getWritableDatabase();
			// A lock held by this same thread is treated as an open failure, so the method sleeps
			// TIME_OUT ms (300) and calls itself again, up to OPEN_TRIES tries in all; then the
			// failure is thrown on.
			if (db_Writable.isDbLockedByCurrentThread()) {
				throw new SQLiteException();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			if (tries >= OPEN_TRIES) {
				throw e;
			}
			try {
				TimeUnit.MILLISECONDS.sleep(TIME_OUT);
				openWritable(context, tries + 1);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}
	}

    /**
     * The helper is created once and kept. Each connection is reopened only when it is null or no
     * longer open, so repeated calls are cheap.
     */
    public static synchronized void openConnect(Context context) { 
		if (db == null) {
			db = new SQLiteData(context);
		}
        if (db_Writable==null || !db_Writable.isOpen()) {
        	openWritable(context, 1);
        }

		if (db_Readable==null || !db_Readable.isOpen()) {
			db_Readable = db.getReadableDatabase();
        }        
    }
    
    /**
     * The two connection fields keep their closed objects; isOpen() returning false is what makes
     * the next openConnect reopen them. Setting db to null forces a new SQLiteData there.
     */
    public synchronized void closeConnect(){

    	if(db_Writable!=null){
			if (db_Writable.isOpen()) {
				db_Writable.close();
			}
    	}
    	
    	if(db_Readable!=null){
			if (db_Readable.isOpen()) {
				db_Readable.close();
			}
    	}
    	if(db!=null){
			db.close();
        	db=null;
    	}
    }

	@SuppressWarnings("TryWithIdenticalCatches")
	private void openOrLocked(Context context) {
		// Waits 300 ms and reopens while the current thread holds the lock; openWritable throws
		// once its tries are used up.
		if (db_Writable.isDbLockedByCurrentThread()) {
			try {
				TimeUnit.MILLISECONDS.sleep(TIME_OUT);
				openWritable(context, 1);
				openOrLocked(context);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * A clashing row is replaced; null entries are skipped.
	 */
	public static int bulkInsertConflictReplace(Uri uri, String table, ContentValues[] values) {
		int numInserted = 0;
		if (values != null) {
			db_Writable.beginTransaction();

			try {
				for (ContentValues cv : values) {
					if (cv == null) continue;
					long newID = db_Writable.insertWithOnConflict(table, NULL_COLUMN_HACK, cv, SQLiteDatabase.CONFLICT_REPLACE);

					if (newID > 0) {
						++numInserted;
					}
				}
				db_Writable.setTransactionSuccessful();
				sybd.context.getContentResolver().notifyChange(uri, null);
			} finally {
				db_Writable.endTransaction();
			}
		}
		return numInserted;
	}
}
