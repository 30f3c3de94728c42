/*
 * Stores filter history rows in a single SQLite table keyed by creation time, through one
 * process-wide instance obtained from get. The constructor opens a writable database through the
 * nested helper, which creates the table the first time the database file is made. The insert and
 * delete statements are compiled on their first call and then reused, with new values bound on
 * each call. lookupHistory returns a cursor over all rows, whose column order matches
 * TIMESTAMP_INDEX and FILTER_INDEX.
 */
package com.galnodex.android.alerter.pro.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class FilterDatabase {
    private static FilterDatabase mSingleton = null;
    private static final String DATABASE_NAME = "filters.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "filters";
    private static final String CREATION_TIME_COL_NAME = "time";
    private static final String FILTER_STRING_COL_NAME = "filter";
    
    private static final String[] ALL_COLUMNS = new String[] {CREATION_TIME_COL_NAME, FILTER_STRING_COL_NAME};
    
    public static final int TIMESTAMP_INDEX = 0;
    public static final int FILTER_INDEX = 1;
    
    private SQLiteStatement mInsertStatement;
    private SQLiteStatement mDeleteStatement;
    private SQLiteStatement mDeleteAllStatement;
    private final SQLiteDatabase mDb;
    
    private FilterDatabase(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        mDb = dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the first call's
     * context is used to open the database.
     */
    public static synchronized FilterDatabase get(Context context) {
        if (mSingleton == null) {
            mSingleton = new FilterDatabase(context);
        }
        return mSingleton;
    }
    
    public void insertHistory(long time, String filter) {
        if (mInsertStatement == null) {
            // INSERT OR REPLACE means that a second filter with the same time overwrites the
            // earlier row instead of failing, since time is the primary key.
            mInsertStatement = mDb.compileStatement("INSERT OR REPLACE INTO "
                    + TABLE_NAME + '(' + CREATION_TIME_COL_NAME + ", "
                    + FILTER_STRING_COL_NAME + ") " + "VALUES (?, ?)");
        }
        mInsertStatement.bindLong(1, time);
        mInsertStatement.bindString(2, filter);
        mInsertStatement.execute();
    }
    
    /**
     * No selection or ordering is given, so every row is returned in SQLite's default order; the
     * caller is responsible for closing the cursor.
     */
    public Cursor lookupHistory() {
        return mDb.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
    }
    
    public void deleteHistory(long creationTime) {
        if (mDeleteStatement == null) {
            // Matches on the primary key, so at most one row is deleted; an unknown time deletes
            // nothing.
            mDeleteStatement = mDb.compileStatement("DELETE FROM " + TABLE_NAME + " WHERE " + CREATION_TIME_COL_NAME + " == ?");
        }
        mDeleteStatement.bindLong(1, creationTime);
        mDeleteStatement.execute();
    }

    public void deleteAllHistory() {
        if (mDeleteAllStatement == null) {
            mDeleteAllStatement = mDb.compileStatement("DELETE FROM " + TABLE_NAME);
        }
        mDeleteAllStatement.execute();
    }
    
    static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            createHistoryTable(db);
        }

        private void createHistoryTable(SQLiteDatabase db) {
            // Declaring time as INTEGER PRIMARY KEY makes it SQLite's rowid alias, which keeps
            // each time unique.
            db.execSQL("CREATE TABLE " + TABLE_NAME + '(' + CREATION_TIME_COL_NAME + " INTEGER PRIMARY KEY, "
                    + FILTER_STRING_COL_NAME + " TEXT NOT NULL" + ')');
        }

        /**
         * With an empty onUpgrade, raising DATABASE_VERSION would leave the existing table and its
         * rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
