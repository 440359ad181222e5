/*
 * Stores string values by text key in the "object" table through one shared DatabaseHelper,
 * created with the application context when the class loads. getData turns a stored value back
 * into a JSON array, a JSON object or plain text, depending on its first character.
 */
package com.evrafen.parents.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evrafen.parents.app.CfecApp;
import com.evrafen.parents.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite Java支持
 */
public class SqliteUtil {
    private static DatabaseHelper databaseHelper = new DatabaseHelper(CfecApp.getContext(), "cfec", null, 1);

    public static List<Object> getData(String key) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        List<Object> list = null;
        Cursor cursor = db.rawQuery("select * from object where key=?", new String[] { key });
        try {
            // The key is the primary key, so at most one row matches and the loop runs once. A row
            // whose value is null yields an empty, non-null list.
            if (cursor.moveToFirst()) {
                list = new ArrayList<>(cursor.getCount());
                for (int i = 0; i < cursor.getCount(); i++) {
                    String v = cursor.getString(1);
                    if ( v != null ) {
                        // Example: "[1,2]" is parsed as an array, while "abc" is kept as text.
                        if ( v.startsWith("[") ) {
                            list.add(JSON.parseArray(v));
                        } else if ( v.startsWith("{") ) {
                            list.add(JSON.parseObject(v));
                        } else {
                            list.add(v);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are logged, and whatever was added before the failure is returned.
            Log.e("db", "error select db", e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void replace(String key, String value) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Deleting first and then inserting leaves exactly one row for the key.
        db.execSQL("delete from object where key=?", new String[]{key});
        db.execSQL("replace INTO object (key, value) VALUES (?,?)", new String[]{key, value});
    }

    public static void deleteByKey(String key) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("delete from object where key=?", new String[]{key});
    }
    public static void deleteAll() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("delete from object");
    }
}
