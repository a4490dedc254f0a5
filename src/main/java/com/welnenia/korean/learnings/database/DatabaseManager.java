/*
 * Wraps one SQLite database opened through DatabaseHelper, under a name read from a string
 * resource. It offers reads of categories, phrases by category or id, and favorite phrases, plus a
 * write of a phrase's favorite flag. Each read returns a live cursor and also stores it in a
 * field, so close() shuts only the most recently returned cursor along with the database; earlier
 * cursors must be closed by their callers.
 */
package com.welnenia.korean.learnings.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welnenia.korean.learnings.R;

public class DatabaseManager {

    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private Cursor cursor;
    public Context mContext;

    public static final String DB_NAME = "Korean.sqlite";
    public static final int DB_VERSION = 1;

    public static final String TABLE_CATEGORY = "category";
    public static final String TABLE_PHRASE = "phrase";

    public static final String KEY_ID = "_id";

    public static final String CATEGORY_ENGLISH = "english";
    public static final String CATEGORY_THUMBNAIL = "thumbnail";
    public static final String CATEGORY_TIPS = "tips";
    public static final String CATEGORY_STATUS = "status";
    public static final String CATEGORY_WEIGHT = "weight";

    /**
     * These are column positions for reading a category cursor by index instead of by name; they
     * hold only while the table keeps its column order.
     */
    public static final int INDEX_CATEGORY_ENGLISH = 1;
    public static final int INDEX_CATEGORY_THUMBNAIL = 2;
    public static final int INDEX_CATEGORY_TIPS = 3;

    public static final String PHRASE_CATEGORY_ID = "category_id";
    public static final String PHRASE_ENGLISH = "english";
    public static final String PHRASE_TIPS_MALE = "tips_male";
    public static final String PHRASE_TIPS_FEMALE = "tips_female";
    public static final String PHRASE_TRANS_P_MALE = "trans_p_male";
    public static final String PHRASE_TRANS_P_FEMALE = "trans_p_female";
    public static final String PHRASE_TRANS_N_MALE = "trans_n_male";
    public static final String PHRASE_TRANS_N_FEMALE = "trans_n_female";
    public static final String PHRASE_VOICE = "voice";
    public static final String PHRASE_FAVORITE = "favorite";
    public static final String PHRASE_STATUS = "status";

    /**
     * These are column positions for reading a phrase cursor by index; they hold only while the
     * phrase table keeps its column order.
     */
    public static final int INDEX_PHRASE_ENGLISH = 2;
    public static final int INDEX_PHRASE_TIPS_MALE = 3;
    public static final int INDEX_PHRASE_TIPS_FEMALE = 4;
    public static final int INDEX_PHRASE_TRANS_P_MALE = 5;
    public static final int INDEX_PHRASE_TRANS_P_FEMALE = 6;
    public static final int INDEX_PHRASE_TRANS_N_MALE = 7;
    public static final int INDEX_PHRASE_TRANS_N_FEMALE = 8;
    public static final int INDEX_PHRASE_VOICE = 10;

    // Constructor
    public DatabaseManager(Context context) {
        if (db != null) {
            db.close();
        }
        this.mContext = context;
        // The helper takes the name from the string resource, not from DB_NAME.
        dbHelper = new DatabaseHelper(mContext, getDatabaseName());
        db = dbHelper.openDataBase();
        Log.d("Create Database", "Database");
    }

    /*************************************************
     * Retrieve Records/Rows
     *************************************************/

    public Cursor getAllCategories() {
        String sql = "SELECT * FROM '" + TABLE_CATEGORY + "'";
        cursor = db.rawQuery(sql, null);
        return cursor;
    }

    public Cursor getAllPhrases(String cat_id) {
        String sql = "SELECT " +
                " * " +
                " FROM " + TABLE_PHRASE +
                " WHERE " + PHRASE_CATEGORY_ID + " = ?";
        // The category id is bound through the ? placeholder, so it reaches SQLite as a value and
        // is never spliced into the SQL text.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(cat_id)});
        return cursor;
    }

    public Cursor getPhraseById(String id) {
        String sql = "SELECT " +
                " * " +
                " FROM " + TABLE_PHRASE +
                " WHERE " + KEY_ID + " = ?";
        cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        return cursor;
    }

    /**
     * Returns every phrase whose flag is 1, ordered by ascending _id.
     */
    public Cursor getListFavourite() {
        String sql = "SELECT " +
                " * " +
                " FROM " + TABLE_PHRASE +
                " WHERE " + PHRASE_FAVORITE + " = " + 1 + " " +
                " ORDER BY " + KEY_ID + " ASC";
        cursor = db.rawQuery(sql, null);
        return cursor;
    }

    /**
     * Sets the flag on the row whose _id equals phrase_id; an id that matches no row changes
     * nothing, and the updated-row count is discarded.
     */
    public void updateFavorite(String phrase_id, Integer favorite) {
        ContentValues values = new ContentValues();
        values.put(PHRASE_FAVORITE, favorite);
        db.update(TABLE_PHRASE, values, KEY_ID + "=?", new String[]{String.valueOf(phrase_id)});
    }

    private String getDatabaseName() {
        return mContext.getResources().getString(R.string.database_name);
    }

    /**
     * Only the cursor from the latest read is closed here, and it is closed before the database.
     */
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
        Log.d("Close", "Database");
    }
}
