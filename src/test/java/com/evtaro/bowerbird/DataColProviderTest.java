package com.evtaro.bowerbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataColProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri table(String name) {
        return Uri.parse("content://com.evtaro.bowerbird.provider/" + name);
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    /** Query (?limit=, item URIs), insert, update and delete over the created and seeded schema. */
    @Test
    public void queryInsertUpdateDelete() {
        assertEquals(3, count(table("TaskConfig").buildUpon().appendQueryParameter("limit", "3").build(), null));
        assertEquals(9, count(table("TaskConfig"), null));
        try (Cursor global = resolver.query(table("GlobalConfig"), null, null, null, null)) {
            global.moveToFirst();
            assertEquals(300, global.getInt(global.getColumnIndex("frequencyGlobal")));
            assertEquals(30, global.getInt(global.getColumnIndex("frequencySpecial")));
        }
        assertEquals(1, count(table("DisplayStatus"), "statusid=?", "0"));

        ContentValues ram = new ContentValues();
        ram.put("date", "2026-01-02");
        ram.put("ram", 250);
        Uri row = resolver.insert(table("RamAccount"), ram);
        assertEquals(1, count(row, "ram=?", "250")); // the id binds before the caller's arguments
        assertNull(resolver.insert(table("Memory"), ram)); // sample tables take no inserts

        ContentValues day = new ContentValues();
        day.put("date", "2026-01-03");
        assertEquals(1, resolver.update(row, day, null, null));
        assertEquals(1, count(table("RamAccount"), "date=?", "2026-01-03"));

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(table("RamAccount"), ContentUris.parseId(row)), null, null));
        assertEquals(0, count(table("RamAccount"), "ram=?", "250"));
    }
}
