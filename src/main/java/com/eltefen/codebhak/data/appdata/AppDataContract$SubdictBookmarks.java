package com.eltefen.codebhak.data.appdata;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class AppDataContract$SubdictBookmarks implements BaseColumns {
    
    public static final String TABLE_NAME = "subdict_bookmarks";
    
    /**
     * Reads the provider's own constant, so the contract and provider always agree on the URI.
     */
    public static final Uri CONTENT_URI = SubdictBookmarksProvider.CONTENT_URI;
    
    public static final String COLUMN_NAME_SYNTAX_ID = "subdict_id";
    public static final String COLUMN_NAME_SYNTAX_SECTION = "subdict_section";
   
}
