/*
 * Creates app_data.db at version 1 with four tables whose names and columns come from
 * AppDataContract. History and favourites share one column list, so those two tables always have
 * the same shape. onCreate runs only when the file does not exist yet, and onUpgrade does nothing.
 */
package com.eltefen.codebhak.data.appdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: history, favourites, categories and bookmarks (AppDataContract's tables).
 */
public class AppDataDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "app_data.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by history and favourites: an autoincrement id, the wordbook id, the word, and its
     * language.
     */
    private static final String WORDBOOK_COLUMNS = " (" + AppDataContract.WordbookHistory._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AppDataContract.WordbookHistory.COLUMN_NAME_WORDBOOK_ID + " INTEGER, "
            + AppDataContract.WordbookHistory.COLUMN_NAME_WORD + " TEXT, "
            + AppDataContract.WordbookHistory.COLUMN_NAME_WORD_LANGUAGE + " TEXT)";

    public AppDataDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets an AUTOINCREMENT _id, so in SQLite row ids keep growing and are not
        // reused after deletes.
        db.execSQL("CREATE TABLE " + AppDataContract.WordbookHistory.TABLE_NAME + WORDBOOK_COLUMNS);
        db.execSQL("CREATE TABLE " + AppDataContract.WordbookFavorites.TABLE_NAME + WORDBOOK_COLUMNS);
        db.execSQL("CREATE TABLE " + AppDataContract.Category.TABLE_NAME + " (" + AppDataContract.Category._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + AppDataContract.Category.COLUMN_NAME_CAT_NAME + " TEXT)");
        db.execSQL("CREATE TABLE " + AppDataContract.SubdictBookmarks.TABLE_NAME + " (" + AppDataContract.SubdictBookmarks._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + AppDataContract.SubdictBookmarks.COLUMN_NAME_SYNTAX_ID + " INTEGER, "
                + AppDataContract.SubdictBookmarks.COLUMN_NAME_SYNTAX_SECTION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
