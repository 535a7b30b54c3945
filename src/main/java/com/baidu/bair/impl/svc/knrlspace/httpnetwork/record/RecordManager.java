/*
 * Keeps download progress rows in SQLite, one table per context id, so a download can be looked up
 * by URL and its byte count updated. The constructor must create the table; if that fails, ready
 * stays false and every later method does nothing (findByUrl returns null). All public methods are
 * synchronized on the instance, so calls against the shared database handle run one at a time.
 */
package com.baidu.bair.impl.svc.knrlspace.httpnetwork.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.bair.ext.util.common.id.ContextIdUtil;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.db.DatabaseHelper;
import com.baidu.bair.impl.svc.knrlspace.httpnetwork.logging.HttpLog;

public final class RecordManager {
    private final String TAG = "DownloadRecordManager";
    private String tableName = "DownloadTaskRecord";
    private final SQLiteDatabase database;
    private boolean ready = false;

    public RecordManager(final Context context) {
        database = new DatabaseHelper(context).getWritableDatabase();

        // each context id gets its own table
        int hash = ContextIdUtil.getContextId(context).hashCode();
        // Appends the absolute hash value, so a hash of -123 gives the table
        // DownloadTaskRecord123.
        tableName += hash < 0 ? 0 - hash : hash;
        try {
            // The time column fills itself with the local datetime on insert; no method here
            // writes it.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
                             + "    id INTEGER PRIMARY KEY AUTOINCREMENT,"
                             + "    url TEXT,"
                             + "    downloaded INT,"
                             + "    location TEXT,"
                             + "    md5 VARCHAR(32),"
                             + "   lastmodified LONG,"
                             + "    time DATETIME NOT NULL DEFAULT (datetime('now','localtime'))"
                             + ")");

            // Set only after the CREATE succeeds; every other method checks this flag first.
            ready = true;
            HttpLog.info(database.getPath() + "created");
        } catch (SQLException e) {
            HttpLog.info(e.toString());
        }
    }

    public final synchronized void insert(final String url, final long downloaded, final String location, final String md5,
                                          final long lastModified) {
        if (ready) {
            try {
                // Values are bound as parameters, not concatenated. url is not unique, and nothing
                // checks for an existing row, so repeated inserts for one URL add duplicate rows.
                database.execSQL("insert into " + tableName + "(url, downloaded, location, md5, lastmodified)"
                                 + " values(?, ?, ?, ?, ?)",
                                 new Object[] { url, downloaded, location, md5, lastModified });
                HttpLog.info("Record progress");
            } catch (SQLException e) {
                HttpLog.info(e.toString());
            }
        }
    }

    /**
     * Reads only the first row that matches the URL, so with duplicates the rest are ignored.
     * Returns null when no row matches.
     */
    public final synchronized DownloadRecord findByUrl(final String url) {
        DownloadRecord record = null;
        if (ready) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from " + tableName + " where url=?", new String[] { url });
                // Columns are looked up by name, so the result does not depend on the column order
                // of select *.
                if (cursor.moveToNext()) {
                    DownloadRecord.Builder builder=new DownloadRecord.Builder();
                    builder.id = cursor.getInt(cursor.getColumnIndex("id"));
                    builder.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
                    builder.url = cursor.getString(cursor.getColumnIndex("url"));
                    builder.location = cursor.getString(cursor.getColumnIndex("location"));
                    builder.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                    builder.lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                    record = new DownloadRecord(builder);

                    HttpLog.info("Find record " + record.toString());
                }
            } catch (Exception e) {
                // the record found so far is returned
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return record;
    }

    /**
     * Finds the first row for the URL and deletes it by its id, so only one duplicate row is
     * removed per call.
     */
    public final synchronized DownloadRecord deleteByUrl(final String url) {
        DownloadRecord record = null;
        if (ready) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from " + tableName + " where url=?", new String[] { url });
                if (cursor.moveToNext()) {
                    final int id = cursor.getInt(cursor.getColumnIndex("id"));
                    database.delete(tableName, "id=?", new String[] { String.valueOf(id) });
                    HttpLog.info("delete record " + url);
                }
            } catch (Exception e) {
                record = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return record;
    }

    /**
     * Sets the byte count on every row with this URL, not just the first. A URL with no row
     * changes nothing.
     */
    public final synchronized void updateDownloaded(final String url, final long downloaded) {
        if (ready) {
            try {
                ContentValues values = new ContentValues();
                values.put("downloaded", downloaded);
                database.update(tableName, values, "url=?", new String[] { url });
            } catch (SQLException e) {
                HttpLog.info(e.toString());
            }
        }
    }
}
