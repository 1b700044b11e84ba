/*
 * Routes content URIs to tables in the dictionary SQLite databases. The static UriMatcher maps
 * each path to a case. query reads Settings.mModeLanguage on every call to choose which
 * ModeDataBase backs that case, so switching the language direction changes what the same URI
 * returns. DataBaseObjects supplies the database for that ModeDataBase, and the private query
 * helper runs a plain table query on it. For the id-bearing paths the caller's selection and
 * arguments are replaced by a filter on the path's id, and the suggestion path builds a prefix
 * search. All writes are refused.
 */
package com.eltefen.codebhak.data.phrase;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.DataBaseObjects;
import com.eltefen.codebhak.data.Mode.ModeDataBase;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.fenranor.dictionary.burmese.BuildConfig;

/**
 * Serves the dictionary databases read-only. Each URI names a table and which of the databases of
 * Settings.mModeLanguage it reads (main, translation, grammar or index); "/#" URIs select by the id
 * in their last segment. Projection, selection, arguments and sort order pass through.
 */
public class PhraseProvider extends ContentProvider {

    public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".phrase.PhraseProvider";

    /**
     * Suggestions: selectionArgs[0] is the typed text; rows have _id and suggest_text_1.
     */
    public static final Uri CONTENT_URI_S = Uri.parse("content://" + AUTHORITY + "/suggest");

    /**
     * These match codes only need to differ from each other and from UriMatcher.NO_MATCH.
     */
    private static final int PHRASE = 0;
    private static final int PHRASE_T = 1;
    private static final int PHRASE_G = 2;
    private static final int MEANING = 3;
    private static final int MEANING_G = 4;
    private static final int MEANING_I = 5;
    private static final int MEANING_PHRASE = 6;
    private static final int MEANING_PHRASE_G = 7;
    private static final int MEANING_PHRASE_I = 8;
    private static final int SUGGEST = 9;
    private static final int PHRASE_ID = 10;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // UriMatcher compares segment by segment, and # matches digits only, so these paths do not
        // clash. For example, phrase/42 is PHRASE_ID, while phrase/translation is PHRASE_T.
        sMatcher.addURI(AUTHORITY, "phrase", PHRASE);
        sMatcher.addURI(AUTHORITY, "phrase/translation", PHRASE_T);
        sMatcher.addURI(AUTHORITY, "phrase/grammar", PHRASE_G);
        sMatcher.addURI(AUTHORITY, "meaning", MEANING);
        // The id is required: meaning/grammar on its own matches nothing, and query throws.
        sMatcher.addURI(AUTHORITY, "meaning/grammar/#", MEANING_G);
        sMatcher.addURI(AUTHORITY, "meaning/index/#", MEANING_I);
        sMatcher.addURI(AUTHORITY, "meaning_phrase", MEANING_PHRASE);
        sMatcher.addURI(AUTHORITY, "meaning_phrase/grammar/#", MEANING_PHRASE_G);
        sMatcher.addURI(AUTHORITY, "meaning_phrase/index/#", MEANING_PHRASE_I);
        sMatcher.addURI(AUTHORITY, "suggest", SUGGEST);
        sMatcher.addURI(AUTHORITY, "phrase/#", PHRASE_ID);
    }

    private DataBaseObjects mDataBaseObjects;

    @Override
    public boolean onCreate() {
        // Every query goes through this one DataBaseObjects, which is asked for a database by
        // ModeDataBase on each call.
        mDataBaseObjects = new DataBaseObjects(getContext(), getContext().getPackageName(), null);
        return true;
    }

    /**
     * Callers name the ModeDataBase and the table, and loadAndSaveDataBaseObjects supplies the
     * database. groupBy and having are always null.
     */
    private Cursor query(ModeDataBase database, String table, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        return mDataBaseObjects.loadAndSaveDataBaseObjects(database)
                .query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The direction is read once per call. A query that overlaps a direction change uses
        // whichever direction was set when it started.
        ModeLanguage language = Settings.sharedInstance().mModeLanguage;
        // This is computed for every URI but used only by the # cases. For example,
        // .../meaning/index/15 gives {"15"}.
        String[] id = {uri.getLastPathSegment()};
        switch (sMatcher.match(uri)) {
            case PHRASE:
                return query(language.getmMain(), "phrase", projection, selection, selectionArgs, sortOrder);
            case PHRASE_ID:
                // One word of the current direction (MainActivity's ACTION_VIEW intents).
                return query(language.getmMain(), "phrase", projection, "`id` = ?", id, sortOrder);
            case PHRASE_T:
                return query(language.getmTranslation(), "phrase", projection, selection, selectionArgs, sortOrder);
            case PHRASE_G:
                return query(language.getmGrammar(), "phrase", projection, selection, selectionArgs, sortOrder);
            case MEANING:
                return query(language.getmMain(), "meaning", projection, selection, selectionArgs, sortOrder);
            case MEANING_G:
                // Only the id from the path filters this case; the caller's selection and
                // arguments are ignored.
                return query(language.getmGrammar(), "meaning", projection, "`id` = ?", id, sortOrder);
            case MEANING_I:
                return query(language.getmIndex(), "meaning", projection, "`id` = ?", id, sortOrder);
            case MEANING_PHRASE:
                return query(language.getmMain(), "meaning_phrase", projection, selection, selectionArgs, sortOrder);
            case MEANING_PHRASE_G:
                // Here the path id is compared with the phraseA column rather than an id column.
                return query(language.getmGrammar(), "meaning_phrase", projection, "`phraseA` = ?", id, sortOrder);
            case MEANING_PHRASE_I:
                return query(language.getmIndex(), "meaning_phrase", projection, "`phraseA` = ?", id, sortOrder);
            case SUGGEST:
                // The words of the current direction that start with the typed text.
                return query(language.getmMain(), "phrase",
                        new String[]{"id AS _id", "phrase AS " + SearchManager.SUGGEST_COLUMN_TEXT_1},
                        "phrase LIKE ?", new String[]{selectionArgs[0] + "%"}, "phrase LIMIT 50");
            default:
                // This covers unknown paths and ids where none is registered, such as meaning/5.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The dictionary data is read-only through this provider, so every write throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
