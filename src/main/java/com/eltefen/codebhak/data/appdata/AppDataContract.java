/*
 * Fixes the SQLite table and column names for the app's own data, with one nested class per table
 * so that providers and queries share the same strings. Each table class extends BaseColumns,
 * which adds the standard _ID and _COUNT names, and the private constructor keeps the outer class
 * as constants only.
 */
package com.eltefen.codebhak.data.appdata;

import android.net.Uri;
import android.provider.BaseColumns;

import com.eltefen.codebhak.data.history.WordbookHistoryProvider;

public final class AppDataContract {
    
    private AppDataContract() {}

    public static abstract class Category implements BaseColumns {
        
    public static final String TABLE_NAME = "category";
    
    public static final String COLUMN_NAME_CAT_NAME = "name";

    }

    public static abstract class SubdictBookmarks implements BaseColumns {
    
    public static final String TABLE_NAME = "subdict_bookmarks";
    
    /**
     * Taken from the provider class, so the contract and the provider use the same address.
     */
    public static final Uri CONTENT_URI = SubdictBookmarksProvider.CONTENT_URI;
    
    public static final String COLUMN_NAME_SYNTAX_ID = "subdict_id";
    public static final String COLUMN_NAME_SYNTAX_SECTION = "subdict_section";
   
    }

    public static abstract class WordbookFavorites implements BaseColumns {
    
    public static final String TABLE_NAME = "wordbook_favorites";
    
    /**
     * These are the same column names as in AppDataContract.WordbookHistory.
     */
    public static final String COLUMN_NAME_WORDBOOK_ID = "wordbookID";
    /**
     * Because these values match WordbookHistory, code that builds rows or selections for either
     * table can use either class's constants.
     */
    public static final String COLUMN_NAME_WORD_LANGUAGE = "wordLanguage";
    public static final String COLUMN_NAME_WORD = "word";
    
    }

    public static abstract class WordbookHistory implements BaseColumns {
    
    public static final String TABLE_NAME = "wordbook_history";

    /**
     * Points clients at WordbookHistoryProvider for reads and writes of this table.
     */
    public static final Uri CONTENT_URI = WordbookHistoryProvider.CONTENT_URI;
    
    public static final String COLUMN_NAME_WORDBOOK_ID = "wordbookID";
    public static final String COLUMN_NAME_WORD_LANGUAGE = "wordLanguage";
    public static final String COLUMN_NAME_WORD = "word";
    
    }
}
