/*
 * Serves the category table's name column through a ContentProvider backed by AppDataDbHelper.
 * onCreate opens the database that each query then reads. Inserts, updates and deletes change
 * nothing, so clients can only read categories.
 */
package com.eltefen.codebhak.data.appdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CategoryProvider extends ContentProvider {
    
    private SQLiteDatabase mDatabase;
    
    /**
     * Builds an unfiltered query on the category table that projects only the name column,
     * whatever projection the caller asked for.
     */
    private Cursor getCat() {
        String[] columns = {AppDataContract.Category.COLUMN_NAME_CAT_NAME};
        
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(AppDataContract.Category.TABLE_NAME);
        
        // The null arguments mean no filter, grouping or sort, so row order is whatever SQLite
        // returns.
        return builder.query(mDatabase, columns, null, null, null, null, null);
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reporting zero rows tells callers that nothing was removed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // mDatabase stays null until this runs, and getCat relies on it being set.
        mDatabase = new AppDataDbHelper(getContext()).getWritableDatabase();
        return true;
    }

    // Returns all category names; the query arguments are ignored.
    @Override
    public Cursor query(Uri uri, 
                        String[] projection, 
                        String selection, 
                        String[] selectionArgs, 
                        String sortOrder) {
        return getCat();
    }

    @Override
    public int update(Uri uri, 
                      ContentValues values, 
                      String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
