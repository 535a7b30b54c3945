/*
 * Opens the SQLite database test.db at schema version 1. A new database gets a person table with
 * an autoincrement _id, name, age and info, and onUpgrade adds one more column to that table.
 */
package com.evtaro.bowerbirdut.test;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PersonDbHelper extends SQLiteOpenHelper {
    public PersonDbHelper(final Context context) {
        super(context, "test.db", null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing person table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, age INTEGER, info TEXT)");
    }

    // Adds the "other" column to an existing person table
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
    }
}
