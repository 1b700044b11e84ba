/*
 * Opens or creates dictionary.db at version DataBaseProperty.DB_Vers. Its create and upgrade hooks
 * are empty, so opening it never defines or changes tables.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plain database that DataBaseHelper copies rebuilt dictionary tables into; the tables are
 * created by that copy.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        // A higher version makes SQLiteOpenHelper call onUpgrade, which changes nothing here.
        super(context, "dictionary.db", null, DataBaseProperty.DB_Vers);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
