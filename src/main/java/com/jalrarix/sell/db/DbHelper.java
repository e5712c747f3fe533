/*
 * Opens the app's SQLite database and wraps simple string reads and writes on its two tables:
 * sell_cache, with an auto-numbered id and four text columns, and tool_cache, a key, value and
 * time store. Both tables are created on first open and are dropped and recreated when the version
 * rises. Each method gets the readable or writable database on demand and works on the table it is
 * given. update_t inserts or updates a key's row and stamps the current time in seconds, using
 * count to choose between the two.
 */
package com.jalrarix.sell.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sell_db";
    /**
     * Raising this makes the next open run onUpgrade, which drops both tables with their rows.
     */
    private static final int DATABASE_VERSION = 1;
    
    public static final String CACHE = "sell_cache";
    public static final String CACHE_ID = "_id";
    public static final String CACHE_APP = "app";
    public static final String CACHE_LIST = "list";
    public static final String CACHE_PHONE = "phone";
    public static final String CACHE_FAV = "fav";
    
    /**
     * Column names of tool_cache; update_t writes these names whatever table it is given.
     */
    public static final String FIELD_TOOL_KEY = "key";
    public static final String FIELD_TOOL_VALUE = "value";
    //记录时间
    public static final String FIELD_TOOL_TIME = "utime"; 
    public static final String TOOL_CACHE = "tool_cache";
    
    public DbHelper (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate (SQLiteDatabase db) {
        String sql = "Create table " + CACHE + "(" + CACHE_ID +" integer primary key autoincrement,"
                + CACHE_APP + " text," + CACHE_LIST + " text," + CACHE_PHONE + " text," + CACHE_FAV + " text);";
        db.execSQL(sql);
        
        // No key is unique here, so plain insert can add a second row for one key; only update_t
        // checks first.
        String sql_tool = "Create table "+ TOOL_CACHE +"("+FIELD_TOOL_KEY+" text,"+FIELD_TOOL_VALUE+" text"
        		+ ","+FIELD_TOOL_TIME+" text);";
        db.execSQL(sql_tool);
    }
    
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped, so that onCreate below can create them again.
        String sql = " DROP TABLE IF EXISTS "+ CACHE;
        db.execSQL(sql);
        db.execSQL(" DROP TABLE IF EXISTS "+ TOOL_CACHE);
        onCreate(db);
    }
    
    /**
     * Counts rows by fetching them all; a null selection counts the whole table.
     */
    public int count (String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
    /**
     * Returns the first requested column of the last matching row, since each row overwrites the
     * one before: rows "a" then "b" give "b", and no match gives null.
     */
    public String select (String table, String[] columns, String selection, String[] selectionArgs) {
        String fieldvalue = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // the value is a string
                fieldvalue = cursor.getString(0);
            }
            cursor.close();
            return fieldvalue;
        }
        return fieldvalue;
    }
    
    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insert (String table, String key, String value) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        long row = db.insert(table, null, cv);
        return row;
    }
    
    public long insert (String table, ContentValues cv) {
        long row = getWritableDatabase().insert(table, null, cv);
        return row;
    }
    
    /**
     * Empties the table but keeps it.
     */
    public void delete (String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table, null, null);
    }
    
    public void update (String table, String key, String value, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        db.update(table, cv, whereClause, whereArgs);
    }
    
    /**
     * 
     * 增加带有更新时间的更新方法
     * */
    public void update_t (String table, String key, String value, String whereClause, String[] whereArgs) {
    	// Seconds since the epoch, e.g. 1234567 ms becomes "1234".
    	String sysTime = String.valueOf(System.currentTimeMillis()/1000);
    	String[] keys = {key};
        ContentValues cv = new ContentValues();
        cv.put(FIELD_TOOL_VALUE, value);
        cv.put(FIELD_TOOL_TIME, sysTime);
        // The key is put only for a new row, since an existing row already holds it.
        if (count(table, FIELD_TOOL_KEY+"=?", keys) == 0) {
            cv.put(FIELD_TOOL_KEY, key);
            insert(table, cv);
        } else {
        	// The update targets rows by whereClause and whereArgs rather than by key, and renews
        	// the time column with the value; callers must pass a clause that matches the key.
        	getWritableDatabase().update(table, cv, whereClause, whereArgs);
        }
    }
    
}
