/*
 * Opens the five SQLCipher databases on demand and keeps one handle per ModeDataBase value in
 * static fields, so every instance shares the same handles. Callers go through
 * loadAndSaveDataBaseObjects, which, under a static lock, sends the request to the direct or the
 * reverse lookup depending on mReverse. On the first request for a slot, openOnceDatabase builds
 * the file path, adds the storage folder when preferences say "sd", chooses an image name, and
 * opens the file read-only through a new DataBaseHelper. Later requests return the cached handle.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.Mode;
import com.eltefen.codebhak.data.Mode.ModeDataBase;
import com.eltefen.codebhak.data.Mode.ModeState;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class DataBaseObjects {

    /**
     * Holds the handle returned by the most recent lookup; both lookup methods return it.
     */
    private SQLiteDatabase mDatabase;
    private DataBaseHelper mHelper;
    private Context mContext;
    private String Tag = DataBaseObjects.class.getSimpleName();
    /**
     * Cache slots stay null until first requested and are never reset here, so each file is opened
     * at most once per process.
     */
    private static SQLiteDatabase DATABASE_TRANSLATE_A_TO_B;
    private static SQLiteDatabase DATABASE_TRANSLATE_B_TO_A;
    private static SQLiteDatabase DATABASE_TRANSCRIPTION;
    private static SQLiteDatabase DATABASE_GRAMMAR_A_TO_B;
    private static SQLiteDatabase DATABASE_GRAMMAR_B_TO_A;
    /**
     * A static string literal, so every instance locks on the same interned object.
     */
    private static String Lock = "dblock";
    private boolean mReverse = false;
    private String mPackageName;

    /**
     * Language name for a saved wordbook entry, compared in catchReverse with the current
     * language.
     */
    public static String mSpecialTranslation;

    public static int mUriKey;

    public DataBaseObjects(Context context,String path, DataBaseHelper Helper){
        mContext = context;
        mHelper  = Helper;
        mPackageName = path;
    }

    // Wordbook entries saved in the other direction are looked up in the reverse database
    private void catchReverse(){
        Mode MODE = ModeState.mMode;

        // With a null mode, any mode other than the two wordbook ones, or a null
        // mSpecialTranslation, mReverse keeps its previous value, so a true set earlier stays in
        // force.
        if (MODE != null){
            switch (MODE){
                case WORDBOOK_HISTORY:
                case WORDBOOK_FAVORITES:{
                    String currentTranslation = Settings.sharedInstance().mModeLanguage.getmName();
                    if (mSpecialTranslation != null){
                        if (mSpecialTranslation.equals(currentTranslation))
                            mReverse = false;
                        else mReverse = true;
                    } else {
                        Log.e(Tag,"mSpecialTranslation is null");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns the handle for the requested direction, opening it first if its slot is empty.
     */
    private SQLiteDatabase getDataBaseObjects(ModeDataBase modeDataBase) {

        switch (modeDataBase){
            case TRANSLATE_A_TO_B:{
                if (DATABASE_TRANSLATE_A_TO_B == null)
                    DATABASE_TRANSLATE_A_TO_B = openOnceDatabase(ModeDataBase.TRANSLATE_A_TO_B);
                mDatabase = DATABASE_TRANSLATE_A_TO_B;
                break;
            }
            case TRANSLATE_B_TO_A:{
                if (DATABASE_TRANSLATE_B_TO_A == null)
                    DATABASE_TRANSLATE_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_B_TO_A);
                mDatabase = DATABASE_TRANSLATE_B_TO_A;
                break;
            }
            case TRANSLATE_INDEX:{
                if (DATABASE_TRANSCRIPTION == null)
                    DATABASE_TRANSCRIPTION = openOnceDatabase(ModeDataBase.TRANSLATE_INDEX);
                mDatabase = DATABASE_TRANSCRIPTION;
                break;
            }
            case TRANSLATE_GRAMMAR_A_TO_B:{
                if (DATABASE_GRAMMAR_A_TO_B == null)
                    DATABASE_GRAMMAR_A_TO_B  = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_A_TO_B);
                mDatabase = DATABASE_GRAMMAR_A_TO_B;
                break;
            }
            case TRANSLATE_GRAMMAR_B_TO_A:{
                if (DATABASE_GRAMMAR_B_TO_A == null)
                    DATABASE_GRAMMAR_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_B_TO_A);
                mDatabase = DATABASE_GRAMMAR_B_TO_A;
                break;
            }
            // A value not listed leaves mDatabase unchanged, so the last handle returned, or null
            // if none, comes back.
            default:
                break;
        }
        return mDatabase;
    }

    /**
     * The parameter is a file name from DATABASES_NAMES, not a handle. "_grammar_ba.db" (via the
     * specials check) and "_grammar_ab.db" get image name one; every other file gets name two.
     */
    private String getRequiredImage(String mDatabase){
        if (DataBaseProperty.IS_DATABASES_MAIN(mDatabase) || mDatabase.equals("_grammar_ab.db"))
            return ModeState.getCorrentImageName_one();
        else
            return ModeState.getCorrentImageName_two();
    }

    private SQLiteDatabase openOnceDatabase(ModeDataBase currentDataBase) {
        // Indexing by ordinal relies on ModeDataBase's declaration order matching DATABASES_NAMES.
        String fileName = DataBaseProperty.DATABASES_NAMES[currentDataBase.ordinal()];
        String Path;
        // Special files take the fixed "en-en" prefix, so "_grammar_ba.db" becomes
        // "en-en_grammar_ba.db". All others take DATABASE_FILE_PREFIX.
        if (!DataBaseProperty.IS_DATABASES_MAIN(fileName)){
            Path = DataBaseProperty.DATABASE_FILE_PREFIX + DataBaseProperty.DATABASES_NAMES[currentDataBase.ordinal()];
        } else {
            Path = "en-en" + DataBaseProperty.DATABASES_NAMES[currentDataBase.ordinal()];
        }

        // Both preferences default to "". Any storage value other than "sd" keeps the bare file
        // name.
        SharedPreferences sharedPreferences =  mContext.getSharedPreferences(DataBaseProperty.PREF_DB_KEY, Context.MODE_PRIVATE);
        String storage = sharedPreferences.getString(DataBaseProperty.PREF_DB_Storage,"");
        String dbFolder = sharedPreferences.getString(DataBaseProperty.PREF_DB_PATH,"");
        // Example: with folder F and storage "sd", "en-en_grammar_ba.db" becomes F + separator +
        // "en-en_grammar_ba.db".
        if (storage.equals("sd")){
            Path = dbFolder + File.separator + Path;
        }
        String secureDB = getRequiredImage(DataBaseProperty.DATABASES_NAMES[currentDataBase.ordinal()]);

        // Replaces the helper given to the constructor. The image name goes both to the helper and
        // to getReadableDatabase.
        mHelper = new DataBaseHelper(mContext, Path,secureDB);
        return mHelper.getReadableDatabase(secureDB);
    }

    /**
     * Returns the opposite direction for translate and grammar (A_TO_B gives B_TO_A and the
     * reverse). It uses the same static slots as the direct lookup, so a handle opened here is
     * reused there.
     */
    public SQLiteDatabase getReverseDataBaseObjects(ModeDataBase OriginalMode){
        switch (OriginalMode){
            case TRANSLATE_A_TO_B:{
                if (DATABASE_TRANSLATE_B_TO_A == null)
                    DATABASE_TRANSLATE_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_B_TO_A);
                mDatabase = DATABASE_TRANSLATE_B_TO_A;
                break;
            }
            case TRANSLATE_B_TO_A:{
                if (DATABASE_TRANSLATE_A_TO_B == null)
                    DATABASE_TRANSLATE_A_TO_B = openOnceDatabase(ModeDataBase.TRANSLATE_A_TO_B);
                mDatabase = DATABASE_TRANSLATE_A_TO_B;
                break;
            }
            // The index database has no reverse, so it maps to itself.
            case TRANSLATE_INDEX:{
                if (DATABASE_TRANSCRIPTION == null)
                    DATABASE_TRANSCRIPTION = openOnceDatabase(ModeDataBase.TRANSLATE_INDEX);
                mDatabase = DATABASE_TRANSCRIPTION;
                break;
            }
            case TRANSLATE_GRAMMAR_A_TO_B:{
                if (DATABASE_GRAMMAR_B_TO_A == null)
                    DATABASE_GRAMMAR_B_TO_A = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_B_TO_A);
                mDatabase = DATABASE_GRAMMAR_B_TO_A;
                break;
            }
            case TRANSLATE_GRAMMAR_B_TO_A:{
                if (DATABASE_GRAMMAR_A_TO_B == null)
                    DATABASE_GRAMMAR_A_TO_B  = openOnceDatabase(ModeDataBase.TRANSLATE_GRAMMAR_A_TO_B);
                mDatabase = DATABASE_GRAMMAR_A_TO_B;
                break;
            }
            default:
                break;
        }

        return mDatabase;
    }


    public SQLiteDatabase loadAndSaveDataBaseObjects(ModeDataBase currentDataBase) {
        // Holding the lock across the null check and the open keeps two threads from opening the
        // same file twice.
        synchronized (Lock)
        {
            if (mReverse)
                return getReverseDataBaseObjects(currentDataBase);
            else return getDataBaseObjects(currentDataBase);
        }

    }

}
