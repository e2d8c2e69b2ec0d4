/*
 * Keeps the recently viewed list in a single-table SQLite database, reached through a
 * per-application singleton. addNewPlace first queries the next order number and then inserts with
 * replace, so a reopened place's row is swapped for one carrying the new highest number.
 * getViewedPlaceIDs sorts by that number in descending order, and deleteAllRaws empties the table.
 */
package com.quabefen.wetravel.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the user opened ("recently viewed"): one row per postID, with an order number that
 * grows with each opening.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wetravel.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which loses every recorded view.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_VIEWED = "viewed_places";
    private static final String COLUMN_POST_ID = "post_id";
    private static final String COLUMN_VIEW_ORDER = "view_order";

    private static DBHelper instance;

    private final Context appContext;

    private DBHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    // A new application (as in each Robolectric test) gets a new instance.
    public static synchronized DBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making post_id the primary key is what lets the replace in addNewPlace keep a single row
        // per place.
        db.execSQL("CREATE TABLE " + TABLE_VIEWED + " (" + COLUMN_POST_ID + " TEXT PRIMARY KEY, "
                + COLUMN_VIEW_ORDER + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIEWED);
        onCreate(db);
    }

    /**
     * Records an opened place once; opening it again makes it the newest.
     */
    public void addNewPlace(String postID) {
        SQLiteDatabase db = getWritableDatabase();
        long nextOrder;
        // Example: rows with orders 1, 2 and 5 give 6; for an empty table MAX is NULL, so IFNULL
        // turns it into 0 and the result is 1.
        Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(" + COLUMN_VIEW_ORDER + "), 0) + 1 FROM " + TABLE_VIEWED, null);
        try {
            // An aggregate query always yields exactly one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            nextOrder = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_POST_ID, postID);
        values.put(COLUMN_VIEW_ORDER, nextOrder);
        // On a duplicate postID, REPLACE deletes the old row and inserts this one, so reopening a
        // place moves it to the front of getViewedPlaceIDs.
        db.insertWithOnConflict(TABLE_VIEWED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The postIDs of the opened places, newest first.
     */
    public List<String> getViewedPlaceIDs() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_VIEWED, new String[]{COLUMN_POST_ID},
                null, null, null, null, COLUMN_VIEW_ORDER + " DESC");
        try {
            // An empty table skips the loop and returns an empty list, never null.
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public void deleteAllRaws() {
        // Deletes every row but keeps the table, so the next addNewPlace starts numbering again at
        // 1.
        getWritableDatabase().delete(TABLE_VIEWED, null, null);
    }
}
