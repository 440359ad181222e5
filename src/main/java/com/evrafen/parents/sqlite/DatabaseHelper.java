/*
 * Creates the single table "object" that SqliteUtil reads and writes, with one row per unique text
 * key.
 */
package com.evrafen.parents.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Removes any existing table so creation starts from an empty schema.
        db.execSQL("DROP TABLE IF EXISTS \"object\";");
        db.execSQL("CREATE TABLE \"object\" (\n" +
                "\t \"key\" TEXT NOT NULL,\n" +
                "\t \"value\" TEXT,\n" +
                "\tPRIMARY KEY(\"key\")\n" +
                ");");
        db.execSQL("CREATE UNIQUE INDEX \"idx_key\" ON object (\"key\");");
    }

    /**
     * Left empty, so raising the version passed to the constructor keeps the existing schema and
     * rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
