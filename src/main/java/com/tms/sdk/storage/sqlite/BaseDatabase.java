package com.tms.sdk.storage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLite store for subclasses: they set dbName and dbVersion, create and upgrade the tables in
 * onCreate / onUpgrade, and hear failures of insert, update, delete and rawQuery in onError.
 * The file is opened on first use, so a subclass may set dbName and dbVersion after super(context).
 */
public abstract class BaseDatabase {

    /** The database file name; it must be set before the first query. */
    protected static String dbName;
    protected static int dbVersion = 1;

    private final Context context;
    private SQLiteOpenHelper helper;

    public BaseDatabase(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void onError(Exception ex);

    /** The writable database, opening (and creating or upgrading) it on the first call. */
    protected synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    BaseDatabase.this.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    BaseDatabase.this.onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** The new row's id, or -1 on failure. */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getDatabase().insertOrThrow(table, nullColumnHack, values);
        } catch (Exception e) {
            onError(e);
            return -1;
        }
    }

    /** The number of rows changed, or -1 on failure. */
    public synchronized long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            onError(e);
            return -1;
        }
    }

    /** The number of rows deleted, or -1 on failure. */
    public synchronized long delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            onError(e);
            return -1;
        }
    }

    /** The rows of the query (the caller closes the cursor), or null on failure. */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return getDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            onError(e);
            return null;
        }
    }
}
