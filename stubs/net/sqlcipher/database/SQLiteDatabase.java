// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (served only with Android native
// libraries): hands on to android.database.sqlite.SQLiteDatabase with the same flag values. There is
// no cipher: the password is not used and the databases are plain SQLite.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Does nothing in this stub; SQLCipher's loadLibs loads its native libraries.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        // The factory is dropped here, while SQLCipher makes cursors with a non-null one.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDatabase.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public void close() {
        mDatabase.close();
    }
}
