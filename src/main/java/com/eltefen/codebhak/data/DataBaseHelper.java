/*
 * Opens an SQLCipher-encrypted database with a caller-supplied passphrase and holds helpers to
 * install it from a packaged asset and to rebuild its tables. The constructor picks the file path
 * from a stored preference, loads the native libraries, then opens and closes the database.
 * Installing runs through setAssetAndDataBasePath, which sets the asset and target paths, then
 * copyDatabaseFromAssets and getFileFromZip. Rebuilding runs chageDb, then creteQuery for each
 * table, then exequteDatabase on the encrypted copy and creteNewDatabase to copy rows into a
 * DBHelper database. The helpers share the mAssetPath, mDatabasePath, mFileName and database
 * fields.
 */
package com.eltefen.codebhak.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private final Context mContext;
    private String mPackageName;
    private int mVersion;
    private String mAssetPath;
    private String mDatabasePath;
    private String mUpgradePathFormat;
    private String mDbName;
    SQLiteDatabase database;
    private DBHelper dbHelper;
    private DataBaseHelper dataBaseHelper;
    private String mSdStorage;
    private SharedPreferences sharedPreferences;
    private String mFileName;
    private final static String ASSET_DB_PATH = "databases";
    private static final String TAG = "DBHelper";

    /**
     * POOL_NAME is the SQLCipher passphrase passed to openDatabase.
     */
    public DataBaseHelper(Context context, String databaseName, String POOL_NAME) {

        // mVersion mirrors this version. setAssetAndDataBasePath rejects versions below 1.
        super(context, databaseName, null, DataBaseProperty.DB_Vers);

        mContext = context;
        mPackageName = context.getPackageName();
        mDbName = databaseName;
        mVersion = DataBaseProperty.DB_Vers;


        String passphrase = POOL_NAME;
        // The native libraries have to be loaded before the openDatabase call below.
        SQLiteDatabase.loadLibs(mContext);
        SharedPreferences storeinSdSharedPreferences;
        storeinSdSharedPreferences = mContext.getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE);
        String isStoreInSDCard = storeinSdSharedPreferences.getString("db_storage", "");
        StringBuilder builder = new StringBuilder();

        // With the "sd" preference, mDbName is used as the full path as given. Otherwise the file
        // sits in the app's default database folder.
        if (isStoreInSDCard.equals("sd"))
            builder.append(mDbName);
        else
            builder.append(mContext.getDatabasePath(mDbName));


        // Any failure to open or unlock the file propagates out of this constructor.
        database = SQLiteDatabase.openDatabase(
                builder.toString(),
                passphrase, null,
                16
        );

        // The connection is closed at once, but the field keeps the object that exequteDatabase
        // and creteNewDatabase later use.
        database.close();

    }

    /**
     * A null argument falls back to the app's data directory plus "/databases".
     */
    private void setAssetAndDataBasePath(String databasefolderPath) {
        if (mVersion < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + mVersion);

        }
        if (mDbName == null) {
            throw new IllegalArgumentException("Database name cannot be null");
        }
        sharedPreferences = mContext.getSharedPreferences("fileName", Context.MODE_PRIVATE);
        // The asset name comes from the "fileName" preference, not from mDbName.
        mFileName = sharedPreferences.getString("fileName", "");

        mAssetPath = ASSET_DB_PATH + "/" + mFileName;
        if (databasefolderPath != null) {
            mDatabasePath = databasefolderPath;
        } else {
            String dir = mContext.getApplicationInfo().dataDir;
            mDatabasePath = dir + "/databases";
        }
        // For example, fileName "dict.db" gives asset path "databases/dict.db" and an upgrade
        // pattern "databases/dict.db_upgrade_%s-%s.sql" with two placeholders.
        mUpgradePathFormat = ASSET_DB_PATH + "/" + mFileName + "_upgrade_%s-%s.sql";
    }


    private void copyDatabaseFromAssets() {

        InputStream inputStream;
        Log.w(TAG, "copying database from assets..." + mDbName);

        boolean isZip = false;
        AssetManager assetManager = mContext.getAssets();
        // The candidates are tried in a fixed order: the plain name, then ".zip", then ".gz". The
        // first asset that opens wins.
        try {
            inputStream = assetManager.open(mAssetPath);
        } catch (java.io.IOException e) {
            try {
                inputStream = assetManager.open(mAssetPath + ".zip");
                isZip = true;
            } catch (java.io.IOException e2) {
                try {
                    inputStream = assetManager.open(mAssetPath + ".gz");
                } catch (java.io.IOException e3) {
                    // Only the last lookup's stack trace is kept on the exception.
                    SQLiteException se = new SQLiteException("Missing " + mAssetPath + " file (or .zip, .gz archive) in assets, or target folder not writable");
                    se.setStackTrace(e3.getStackTrace());
                    throw se;
                }
            }
        }

        try {
            File databaseFile = new File(mDatabasePath + "/");

            if (!databaseFile.exists()) {
                // mkdir creates only the final folder, so its parent must already exist.
                databaseFile.mkdir();
            }

            // only a zipped asset is extracted into the database folder
            if (isZip) {
                getFileFromZip(inputStream, mDatabasePath);
            }
        } catch (final java.io.IOException e) {
            SQLiteException se = new SQLiteException("Unable to write " + mDatabasePath + " to data directory");
            se.setStackTrace(e.getStackTrace());
            throw se;
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Each entry is written to extractPath plus its entry name, with any missing parent folders
     * created. An entry whose file already exists is skipped, and getNextEntry passes over its
     * data.
     */
    public void getFileFromZip(InputStream zipFileStream, String extractPath) throws IOException {

        ZipEntry zipEntry;

        int count;
        String filename;
        ZipInputStream zis = new ZipInputStream(zipFileStream);
        byte[] buffer = new byte[1024 * 4];

        while ((zipEntry = zis.getNextEntry()) != null) {
            filename = zipEntry.getName();
            File newFile = new File(extractPath + File.separator + filename);

            if (!newFile.getAbsoluteFile().exists()) {
                Log.w(TAG, "DataBase file " + filename + " created");
                String dir = newFile.getParent();
                new File(dir).mkdirs();
                FileOutputStream fileOuputStream = new FileOutputStream(newFile);
                // A read of 0 or -1 ends the current entry, and the data is copied in 4 KB chunks.
                while ((count = zis.read(buffer)) > 0) {
                    fileOuputStream.write(buffer, 0, count);
                }
                fileOuputStream.close();
            } else {
                Log.w(TAG, "DataBase file " + filename + " already exist");
            }

        }

        zis.closeEntry();
        // Closing the ZipInputStream also closes the asset stream that it wraps.
        zis.close();
        SharedPreferences copyFinishedPreferences;
        copyFinishedPreferences = mContext.getSharedPreferences("isCopyFinished", Context.MODE_PRIVATE);
        SharedPreferences.Editor copyFinishedEditor;
        copyFinishedEditor = copyFinishedPreferences.edit();
        copyFinishedEditor.putBoolean("copy", true);
        // commit() saves the "copy" flag synchronously, so it is on disk before this method
        // returns.
        copyFinishedEditor.commit();
        System.out.println("Done");
    }

    /**
     * The method takes ownership of both streams and closes them after flushing the output, even
     * though it did not open them.
     */
    public static void writeExtractedFileToDisk(InputStream in, OutputStream outs) throws IOException {
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            outs.write(buffer, 0, length);
        }

        outs.flush();
        outs.close();
        in.close();
    }




    /**
     * The order is required: the rename frees the original name for the new table, and rows are
     * copied before the old table is dropped.
     */
    private void exequteDatabase(String rename, String table, String insertFromOldTable, String dropOldTable, String inserTable) {

        database.execSQL(rename);
        database.execSQL(table);
        database.execSQL(insertFromOldTable);
        database.execSQL(dropOldTable);

    }

    private void creteNewDatabase(String table, String insertFromOldTable, String tablename, HashMap columnTypes) {

        dbHelper = new DBHelper(mContext);

        // Rows go to a separate writable database from DBHelper rather than to the encrypted one.
        android.database.sqlite.SQLiteDatabase newDatabase = dbHelper.getWritableDatabase();


        newDatabase.execSQL(table);

        Log.w(TAG, table);
        // Trimming 3 characters drops "Old" from the query's table name. For example, "SELECT name
        // FROM wordOld" becomes "SELECT name  FROM word", which reads the table exequteDatabase
        // just rebuilt.
        insertFromOldTable = insertFromOldTable.substring(0, insertFromOldTable.length() - 3);


        Cursor mcursor = database.rawQuery(insertFromOldTable, null);

        mcursor.moveToFirst();
        while (!mcursor.isAfterLast()) {

            String keys = "";
            String values = "";
            // Columns are visited in the map's key order, and the same order is used for both the
            // keys and the values lists.
            for (Object key : columnTypes.keySet()) {

                String value = mcursor.getString(mcursor.getColumnIndex((String) key));
                keys += key + ", ";
                values += DatabaseUtils.sqlEscapeString("'" + value + "'") + ", ";


            }


            // The last 2 characters removed here are the trailing ", " left by the loop.
            String firstPart = "INSERT INTO " + tablename + " ( " + keys.substring(0, keys.length() - 2) + " )";
            String secondPart = " VALUES ( " + values.substring(0, values.length() - 2) + " )";
            newDatabase.execSQL(firstPart + secondPart);
            mcursor.moveToNext();

        }
        Log.w(TAG, "INSERT FINISH");
        mcursor.close();
    }

    private void openOrCreateDatabase() {
    }

    /**
     * The map goes from table name to a map of column name and SQL type. Android's
     * android_metadata table is left as it is.
     */
    private void chageDb(HashMap tables) {

        for (Object key1 : tables.keySet()) {

            HashMap columnTypes = (HashMap) tables.get(key1);
            String tablename = (String) key1;
            if (!tablename.equals("android_metadata")) {
                creteQuery(tablename, columnTypes);
            }

        }
    }

    /**
     * For table "word" with the single column name of type TEXT, this builds "CREATE TABLE
     * word(`name`  TEXT )" and "INSERT INTO word(`name` ) SELECT name  FROM wordOld".
     */
    private void creteQuery(String tablename, HashMap columnTypes) {

        String rename = "ALTER TABLE " + tablename + " RENAME TO `" + tablename + "Old`";
        String table = "CREATE TABLE " + tablename + "(";
        String inserTable = "INSERT INTO " + tablename + "(";
        String dropOldTable = "DROP TABLE " + tablename + "Old";
        String selectOldTable = "SELECT ";

        for (Object column : columnTypes.keySet()) {

            String value = (String) columnTypes.get(column);

            // A column named "id" is recreated as "_id INTEGER PRIMARY KEY". The select still
            // reads "id" from the old table, so its values fill "_id".
            if (column.equals("id")) {

                table = table + "_id INTEGER PRIMARY KEY,";
                inserTable = inserTable + "_id" + " , ";

            } else {
                table = table + "`" + column + "`  " + value + " , ";
                inserTable = inserTable + "`" + column + "`" + " , ";

            }
            selectOldTable = selectOldTable + column + " , ";

        }

        table = table.substring(0, table.length() - 2) + ")";
        selectOldTable = selectOldTable.substring(0, selectOldTable.length() - 2) + " FROM " + tablename + "Old";

        String insertFromOldTable = inserTable.substring(0, inserTable.length() - 2) + ") " + selectOldTable;
        exequteDatabase(rename, table, insertFromOldTable, dropOldTable, table);
        creteNewDatabase(table, selectOldTable, tablename, columnTypes);
    }

    private native String getimageview(String pass);

    /**
     * Returns the Base64 form of the SHA-1 digest of the first signing certificate, or "" if the
     * lookup throws.
     */
    public String setImageView(Context context) {
        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                return keyHash;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public void setSdCardDataBasePath() {
    }
}
