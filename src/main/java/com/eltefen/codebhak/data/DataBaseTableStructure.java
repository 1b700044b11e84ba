/*
 * Reads the schema of an SQLCipher database from sqlite_master. It lists the table names and maps
 * each table to its columns' SQLite value types. Instance builds a new object on each call and
 * stores it in the static field, replacing any earlier one.
 */
package com.eltefen.codebhak.data;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DataBaseTableStructure extends HashMap {
    public  static DataBaseTableStructure dataBaseTableStructure = null;
    private HashMap dataBaseMap;
    private ArrayList arrTblNames;
    private String TAG = "MyLog";
    private HashMap columnType;
    private SQLiteDatabase mDatabase;

    public static DataBaseTableStructure Instance(SQLiteDatabase mDatabase){
        dataBaseTableStructure = new DataBaseTableStructure();
        dataBaseTableStructure.setUpDatabse(mDatabase);
        return dataBaseTableStructure;
    }

    private void setUpDatabse(SQLiteDatabase Database){
        dataBaseMap = new HashMap();
        arrTblNames = new ArrayList();
        mDatabase = Database;
    }

    /**
     * Walks the cursor over sqlite_master rows of type 'table' and appends each name to
     * arrTblNames.
     */
    public ArrayList getAllTables(){
        Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        c.moveToFirst();
        while ( !c.isAfterLast() ) {
            arrTblNames.add( c.getString( c.getColumnIndex("name")) );
            c.moveToNext();
        }
        c.close();
        return arrTblNames;
    }

    // Maps every table name to a map of its column names and SQLite value types
    public HashMap getDataBaseMap(){
        // Names are appended to the same list that getAllTables fills.
        Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        c.moveToFirst();
        while ( !c.isAfterLast() ) {
            arrTblNames.add( c.getString( c.getColumnIndex("name")) );
            c.moveToNext();
        }
        c.close();

        for(int j=0;j< arrTblNames.size();j++){
            Cursor d = mDatabase.rawQuery("SELECT * FROM "+arrTblNames.get(j), null);
            d.moveToFirst();
            // Column names come from the cursor, even when the table has no rows.
            String[] COLS = d.getColumnNames();
            d.close();
            columnType = new HashMap();
            for (String COL1 : COLS) {
                // typeof reads the value in the first row only. For example, a first-row value of
                // 5 gives "integer", and a NULL gives "null".
                Cursor t = mDatabase.rawQuery("select typeof (" + COL1 + ") from " + arrTblNames.get(j), null);
                t.moveToFirst();
                // When the table is empty, no type can be read, so "text" is used instead.
                if (t.getCount() > 0)
                    columnType.put(COL1, t.getString(0));
                else columnType.put(COL1, "text");
                t.close();
            }
            dataBaseMap.put(arrTblNames.get(j), columnType);
        }
        Log.w(TAG, "Database HashMap Creating Successfuly");
        return  dataBaseMap;
    }
}
