package com.eltefen.codebhak.data.appdata;

import android.net.Uri;
import android.provider.BaseColumns;

import com.eltefen.codebhak.data.history.WordbookHistoryProvider;

public abstract class AppDataContract$WordbookHistory implements BaseColumns {
    
    public static final String TABLE_NAME = "wordbook_history";

    /**
     * Reads the provider's constant, so this contract and WordbookHistoryProvider always share one
     * URI.
     */
    public static final Uri CONTENT_URI = WordbookHistoryProvider.CONTENT_URI;
    
    public static final String COLUMN_NAME_WORDBOOK_ID = "wordbookID";
    public static final String COLUMN_NAME_WORD_LANGUAGE = "wordLanguage";
    public static final String COLUMN_NAME_WORD = "word";
    
}
