package com.eltefen.codebhak.data.appdata;

import android.provider.BaseColumns;

public abstract class AppDataContract$WordbookFavorites implements BaseColumns {
    
    public static final String TABLE_NAME = "wordbook_favorites";
    
    /**
     * These are the same column names as in AppDataContract$WordbookHistory.
     */
    public static final String COLUMN_NAME_WORDBOOK_ID = "wordbookID";
    public static final String COLUMN_NAME_WORD_LANGUAGE = "wordLanguage";
    public static final String COLUMN_NAME_WORD = "word";
    
}
