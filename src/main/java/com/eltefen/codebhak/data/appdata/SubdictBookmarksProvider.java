/*
 * Exposes the bookmarks table of app_data.db through a ContentProvider. The database is opened
 * writable once in onCreate and kept for the provider's life. query, insert and delete forward to
 * it without looking at the URI, and update is refused. No change notifications are sent, so
 * cursors from query do not refresh on their own.
 */
package com.eltefen.codebhak.data.appdata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fenranor.dictionary.burmese.BuildConfig;

/**
 * The subdict_bookmarks table of the app's own database.
 */
public class SubdictBookmarksProvider extends ContentProvider {

    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".appdata.SubdictBookmarksProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        // getWritableDatabase may create the file here and run AppDataDbHelper.onCreate. Provider
        // creation happens on the main thread during app start.
        mDatabase = new AppDataDbHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is not examined: any path under the authority reads the same table with the
        // caller's projection, selection and sort.
        return mDatabase.query(AppDataContract.SubdictBookmarks.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that -1 then
        // appears as the id in the returned URI.
        return ContentUris.withAppendedId(CONTENT_URI, mDatabase.insert(AppDataContract.SubdictBookmarks.TABLE_NAME, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every bookmark.
        return mDatabase.delete(AppDataContract.SubdictBookmarks.TABLE_NAME, selection, selectionArgs);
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
