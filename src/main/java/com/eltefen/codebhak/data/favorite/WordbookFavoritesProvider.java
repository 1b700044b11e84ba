/*
 * Exposes the favourites table of app_data.db through a single content URI. query and delete
 * accept only the "appData" path and throw IllegalArgumentException for any other; insert takes
 * any URI. Query cursors watch the URI they were opened on, and inserts and deletes call
 * notifyChange. As a result, lists built on CONTENT_URI requery after a change. update is refused.
 */
package com.eltefen.codebhak.data.favorite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.eltefen.codebhak.data.appdata.AppDataContract;
import com.eltefen.codebhak.data.appdata.AppDataDbHelper;
import com.fenranor.dictionary.burmese.BuildConfig;

/**
 * The twin of WordbookHistoryProvider over the wordbook_favorites table.
 */
public class WordbookFavoritesProvider extends ContentProvider {

    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".favorite.WordbookFavoritesProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/appData");

    private static final int WORDS = 0;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the bare path is registered, so CONTENT_URI with an id appended does not match and
        // is rejected by query and delete.
        sMatcher.addURI(AUTHORITY, "appData", WORDS);
    }

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new AppDataDbHelper(getContext()).getWritableDatabase();
        return true;
    }

    /**
     * "appData" passes the query through.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI, for example CONTENT_URI/5, throws before the database is touched.
        if (sMatcher.match(uri) != WORDS)
            throw new IllegalArgumentException("Unknown URI: " + uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(AppDataContract.WordbookFavorites.TABLE_NAME);
        // There is no grouping or having. Projection, selection, arguments and sort order come
        // straight from the caller.
        Cursor c = builder.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor observes this URI and its descendants, so a notifyChange on either tells
        // loaders and adapters to requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The second argument is SQLite's nullColumnHack. It is used only when values is empty, so
        // that the insert still names one column to set to NULL.
        long rowID = mDatabase.insert(AppDataContract.WordbookFavorites.TABLE_NAME, "wordbookID", values);
        // The new row id is appended, so row 7 gives CONTENT_URI/7. A failed insert returns -1 and
        // therefore a URI ending in -1.
        Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
        // This URI descends from CONTENT_URI, so cursors watching CONTENT_URI are notified as
        // well.
        getContext().getContentResolver().notifyChange(_uri, null);
        return _uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (sMatcher.match(uri) != WORDS)
            throw new IllegalArgumentException("Unknown URI: " + uri);
        int delCount = mDatabase.delete(AppDataContract.WordbookFavorites.TABLE_NAME, selection, selectionArgs);
        // The notification is sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
