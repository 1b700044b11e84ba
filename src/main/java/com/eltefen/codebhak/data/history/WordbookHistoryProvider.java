package com.eltefen.codebhak.data.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.eltefen.codebhak.data.appdata.AppDataDbHelper;
import com.fenranor.dictionary.burmese.BuildConfig;

import org.jetbrains.annotations.NotNull;

public class WordbookHistoryProvider extends ContentProvider {

    private static String mPackageName = BuildConfig.APPLICATION_ID;
    public static String AUTHORITY;

    public static Uri CONTENT_URI;

    public static final String LIMIT = "50";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.codebhak.dictionarypro";
    public static final String CONTENT_WORD_TYPE = "vnd.android.cursor.item/vnd.codebhak.dictionarypro";

    /**
     * Matcher codes: WORDS for the whole table, WORD_ID for a URI ending in a numeric segment.
     */
    private static final int WORDS = 0;
    private static final int WORD_ID = 1;

    private static UriMatcher sMatcher;

    // The URI and matcher are ready before any provider or contract uses them.
    static {
        Instance();
    }

    /**
     * Opened once in onCreate and kept open for the provider's life; it is null before then.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Reads mPackageName: the application id until onCreate sets it from the context (the same
     * value). Each call also rewrites the shared AUTHORITY, CONTENT_URI and matcher for every
     * instance.
     */
    public static WordbookHistoryProvider Instance() {
        WordbookHistoryProvider instance = new WordbookHistoryProvider();
        AUTHORITY = mPackageName + ".history.WordbookHistoryProvider";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/appData");
        sMatcher = instance.buildUriMatcher(AUTHORITY);
        return instance;
    }

    /**
     * Registers appData as WORDS and appData/# as WORD_ID under the static AUTHORITY, where #
     * accepts only digits: appData/7 gives WORD_ID, and appData/abc gives NO_MATCH, which the
     * routing methods reject.
     */
    private UriMatcher buildUriMatcher(String authority) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "appData", WORDS);
        matcher.addURI(AUTHORITY, "appData/#", WORD_ID);
        return matcher;
    }
    /**
     * Treats the last segment as a wordbookID value, not a row _id, so appData/7 returns every row
     * whose wordbookID is 7, always with these three columns; the caller's projection, selection
     * and sort are not used.
     */
    private Cursor getWord(Uri uri) {
        String wordbookID = uri.getLastPathSegment();
        String[] projection = new String[] {
                "_id",
                "wordbookID",
                "word",
        };
        String[] args = new String[] {
                wordbookID,
        };

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("wordbook_history");
        Cursor c = builder.query(mDatabase, projection, "wordbookID = ?",  args, null, null, null);

        // Registers the URI so the cursor is told to reload when notifyChange reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    private Cursor searchWords(Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("wordbook_history");

        // Passes the caller's arguments through unchanged, so a null selection returns every row.
        Cursor c = builder.query(mDatabase, projection, selection, selectionArgs, null, null, sortOrder);

        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int delete(@NotNull Uri uri, String selection, String[] selectionArgs) {
        int delCount = 0;
        SQLiteDatabase db = mDatabase;
        switch (sMatcher.match(uri)) {
            case WORDS:
                delCount = db.delete("wordbook_history", selection, selectionArgs);
                break;
            case WORD_ID:
                // For appData/7 with the selection word = ? the clause becomes _id=7 AND (word =
                // ?), and selectionArgs fill only the caller's placeholders.
                long id = ContentUris.parseId(uri);
                String where = "_id=" + id;
                // only narrow the row by the caller's selection when one is given
                if (!TextUtils.isEmpty(selection)) {
                    where += " AND (" + selection + ")";
                }
                delCount = db.delete("wordbook_history", where, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public String getType(@NotNull Uri uri) {
        switch (sMatcher.match(uri)) {
            case WORDS:
                return CONTENT_TYPE;
            case WORD_ID:
                return CONTENT_WORD_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }


    @Override
    public Uri insert(@NotNull Uri uri, ContentValues values) {
        // The wordbookID null-column argument lets empty values still insert a row; on failure
        // insert returns -1, and the returned URI then ends in /-1.
        long rowID = mDatabase.insert("wordbook_history", "wordbookID", values);
        Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
        getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context there is no database to open, so the provider reports failure.
        if (context == null)
            return false;

        mPackageName = context.getPackageName();

        mDatabase = new AppDataDbHelper(getContext()).getWritableDatabase();

        return true;
    }

    @Override
    public Cursor query(@NotNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sMatcher.match(uri)) {
            case WORDS:
                return searchWords(uri,projection, selection, selectionArgs, sortOrder);
            case WORD_ID:
                return getWord(uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(@NotNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update is refused; rows change only through insert and delete.
        throw new UnsupportedOperationException();
    }
}
