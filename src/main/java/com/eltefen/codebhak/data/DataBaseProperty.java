/*
 * Fixed database file names and shared-preference keys used to build database paths, plus a check
 * that marks particular names as special.
 */
package com.eltefen.codebhak.data;

public final class DataBaseProperty {
    /**
     * Positions must line up with ModeDataBase ordinals.
     */
    public static final String[] DATABASES_NAMES = {
            "_translate_ab.db",
            "_translate_ba.db",
            "_index_ab.db",
            "_grammar_ba.db",
            "_grammar_ab.db"};



    public static final String[] DATABASES_SPECIALS = {
            "_grammar_ba.db"
    };

    /**
     * Returns true only for a name equal to an entry of DATABASES_SPECIALS, which at present means
     * only "_grammar_ba.db".
     */
    public static boolean IS_DATABASES_MAIN(String currentDatabase) {
        boolean result = false;

        for (String specialDB : DATABASES_SPECIALS) {
            if (currentDatabase.equals(specialDB))
                result = true;
        }
        return result;
    }

    public static final int DB_Vers = 3;
    public static String DATABASE_FILE_MAIN_PATH;
    public static String DATABASE_FILE_ANOTHER_PATH;
    /**
     * Not final, so it is assigned at run time before paths are built.
     */
    public static String DATABASE_FILE_PREFIX;

    public static final String PREF_DB_KEY = "preferences_db_storage";
    public static final String PREF_DB_Storage = "db_storage";
    public static final String PREF_DB_PATH= "db_name";
}
