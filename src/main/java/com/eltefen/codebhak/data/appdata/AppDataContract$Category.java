package com.eltefen.codebhak.data.appdata;

import android.provider.BaseColumns;

/**
 * BaseColumns adds the _ID and _COUNT column name constants.
 */
public abstract class AppDataContract$Category implements BaseColumns {
        
    public static final String TABLE_NAME = "category";
    
    public static final String COLUMN_NAME_CAT_NAME = "name";

}
