/*
 * Stores download records in a SQLite table inside the "bairdownload.db" database. The constructor
 * opens the database, names the table after the app's package, builds every SQL string into static
 * fields and creates the table if it is absent, so each other method depends on a constructor
 * having run without error. Writes are keyed by tag (status, md5, downloaded and total updates) or
 * by url (delete), and reads map each cursor row into a new DownloadRecord. Every data method is
 * synchronized on the helper, so the tag check and the insert that follows it cannot interleave
 * with other calls on the same instance. Errors are mostly swallowed and reported as false, null
 * or an empty or partial list.
 */
package com.baidu.bair.impl.svc.knrlspace.task.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.baidu.bair.impl.svc.knrlspace.task.TaskLog;

import java.util.LinkedList;
import java.util.List;

public final class DownloadRecordDbHelper extends SQLiteOpenHelper {
    /**
     * Base table name; the constructor appends the package-name hash to it, and every SQL string
     * below is built from the suffixed value.
     */
    private static String tableName = "downloadrecord";
    /**
     * These statements are static, shared by all instances and stay null until a constructor
     * builds them; the column order in insertSql fixes the bind indices 1 to 19 used in insert().
     */
    private static String insertSql;
    private static String deleteSql;
    private static String selectSql;
    private static String selectByUrlSql;
    private static String selectByMd5Sql;
    private static String selectByTagSql;
    /**
     * Handle opened in the constructor; it stays null if getReadableDatabase() throws, and the
     * methods below then fail inside their own catch blocks.
     */
    protected SQLiteDatabase database;

    public DownloadRecordDbHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade: the schema is not managed by the
        // open-helper callbacks but by the CREATE TABLE IF NOT EXISTS below.
        super(context, "bairdownload.db", null, 1);
        String packageName;
        int hash;
        try {
            // The database must be open before the execSQL that creates the table at the end of
            // this block.
            this.database = getReadableDatabase();
            packageName = com.baidu.bair.ext.base.common.util.AppInfoUtil.getPackageName(context);
            hash = packageName.hashCode();
            // Folds a negative hash to its absolute value, so a hash of -42 gives the table
            // "downloadrecord42".
            if (hash < 0) {
                hash = -hash;
            }
            // The table name is suffixed with the absolute hash of the package name
            tableName += hash;
            // Nineteen placeholders; id and time are left to their column defaults.
            insertSql = "insert into " + tableName + "(tag, url, md5, status, downloaded, total, location, lastmodified, createtime, invalidtime, nettype, delaytime, auto, trycount,overwrite, tomemsize, autostart, expectedmd5, tasktype) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            deleteSql = "delete from " + tableName + " where url=?";
            // The select list omits id and time, so no query ever reads them back.
            selectSql = "select tag, url, md5, status, downloaded, total, location, lastmodified, createtime, invalidtime,nettype, delaytime, auto, trycount,overwrite, tomemsize, autostart, expectedmd5, tasktype from " + tableName;
            selectByUrlSql = selectSql + " where url=?";
            selectByMd5Sql = selectSql + " where md5=?";
            selectByTagSql = selectSql + " where tag=?";
            // IF NOT EXISTS lets every construction run this without error once the table exists;
            // booleans are stored as INT 1 or 0 and time defaults to the local insert time.
            this.database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT,  url TEXT,  md5 TEXT,  status INT,  downloaded LONG,  total LONG, location TEXT,  lastmodified LONG, createtime LONG, invalidtime LONG, nettype INT, delaytime LONG, auto INT, trycount INT, overwrite INT, tomemsize LONG, autostart INT, expectedmd5 TEXT,  tasktype INT,  time DATETIME NOT NULL DEFAULT (datetime('now','localtime')))");
        } catch (SQLException e) {
            // Only SQLException is printed; any other exception is silently dropped, and in both
            // cases the constructor still returns normally.
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds one row and returns true only when the insert committed; returns false if a record with
     * the same tag already exists or any step throws.
     */
    public final synchronized boolean insert(DownloadRecord downloadRecord) {
        boolean success;
        // The schema has no unique constraint on tag, so this lookup is what keeps tags unique,
        // and it relies on the method lock to stay atomic with the insert.
        if (queryByTag(downloadRecord.tag) != null) {
            success = false;
        } else {
            try {
                // Compiled per call from the static insertSql.
                SQLiteStatement compileStatement = this.database.compileStatement(insertSql);
                boolean inserted = false;
                try {
                    this.database.beginTransaction();
                    // Android's bindString throws IllegalArgumentException on a null value; that
                    // escapes the inner SQLException catch, is ended by the finally, and reaches
                    // the outer catch, which returns false, which is why buildRecord stores the
                    // text "null" instead of a null md5.
                    compileStatement.bindString(1, downloadRecord.tag);
                    compileStatement.bindString(2, downloadRecord.url);
                    compileStatement.bindString(3, downloadRecord.md5);
                    compileStatement.bindLong(4, downloadRecord.status);
                    compileStatement.bindLong(5, downloadRecord.downloaded);
                    compileStatement.bindLong(6, downloadRecord.total);
                    compileStatement.bindString(7, downloadRecord.location);
                    compileStatement.bindLong(8, downloadRecord.lastModified);
                    compileStatement.bindLong(9, downloadRecord.createTime);
                    compileStatement.bindLong(10, downloadRecord.invalidTime);
                    compileStatement.bindLong(11, downloadRecord.netType);
                    compileStatement.bindLong(12, downloadRecord.delayTime);
                    // Booleans are written as 1 or 0; the query methods read only 1 back as true.
                    compileStatement.bindLong(13, downloadRecord.auto ? 1 : 0);
                    compileStatement.bindLong(14, downloadRecord.tryCount);
                    compileStatement.bindLong(15, downloadRecord.overwrite ? 1 : 0);
                    compileStatement.bindLong(16, downloadRecord.toMemSize);
                    compileStatement.bindLong(17, downloadRecord.autoStart ? 1 : 0);
                    compileStatement.bindString(18, downloadRecord.expectedMd5);
                    compileStatement.bindLong(19, downloadRecord.taskType);
                    compileStatement.executeInsert();
                    // Marked successful only after executeInsert returns, so a failure before this
                    // line makes endTransaction roll back.
                    this.database.setTransactionSuccessful();
                    inserted = true;
                } catch (SQLException e) {
                } finally {
                    // Runs on success and failure alike, committing or rolling back the
                    // transaction begun above.
                    this.database.endTransaction();
                }
                // Reached only when no non-SQL exception escaped the inner block.
                compileStatement.close();
                success = inserted;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Sets status on every row with this tag; true means no exception was thrown, even when no row
     * matched.
     */
    public final synchronized boolean updateStatus(String tag, int status) {
        boolean success = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", Integer.valueOf(status));
            this.database.update(tableName, contentValues, "tag=?", new String[]{tag});
            success = true;
        } catch (SQLException e) {
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Same pattern as updateStatus, for the md5 column; the value is stored as given, without the
     * lowercasing that buildRecord applies.
     */
    public final synchronized boolean updateMd5(String tag, String md5) {
        boolean success = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("md5", md5);
            this.database.update(tableName, contentValues, "tag=?", new String[]{tag});
            success = true;
        } catch (SQLException e) {
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Same pattern as updateStatus, for the downloaded byte count.
     */
    public final synchronized boolean updateDownloaded(String tag, long downloaded) {
        boolean success = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("downloaded", Long.valueOf(downloaded));
            this.database.update(tableName, contentValues, "tag=?", new String[]{tag});
            success = true;
        } catch (SQLException e) {
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Same pattern as updateStatus, for total, but only SQLException is caught here, so any other
     * exception reaches the caller.
     */
    public final synchronized boolean updateTotal(String tag, long total) {
        boolean success = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("total", Long.valueOf(total));
            this.database.update(tableName, contentValues, "tag=?", new String[]{tag});
            success = true;
        } catch (SQLException e) {
        }
        return success;
    }

    /**
     * Deletes every row whose url matches, not just one record; starts from true and turns false
     * only when compiling or a non-SQL exception fails.
     */
    public final synchronized boolean delete(String url) {
        boolean success = true;
        try {
            SQLiteStatement compileStatement = this.database.compileStatement(deleteSql);
            try {
                this.database.beginTransaction();
                compileStatement.bindString(1, url);
                // A SQLException here is swallowed by the catch below and the method still returns
                // true, with the transaction rolled back.
                compileStatement.execute();
                this.database.setTransactionSuccessful();
            } catch (SQLException e) {
            } finally {
                this.database.endTransaction();
            }
            compileStatement.close();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Returns the first row with this tag, or null when there is none or the query fails before a
     * record is created.
     */
    public final synchronized DownloadRecord queryByTag(String tag) {
        Cursor cursor = null;
        DownloadRecord downloadRecord = null;
        try {
            // The tag is bound as a parameter, so a null tag makes rawQuery throw, and the method
            // returns null.
            cursor = this.database.rawQuery(selectByTagSql, new String[]{tag});
            // On a fresh cursor moveToNext lands on the first row; any further rows with the same
            // tag are ignored.
            if (cursor.moveToNext()) {
                downloadRecord = new DownloadRecord();
                // Columns are looked up by name, so this mapping does not depend on the order of
                // the select list.
                downloadRecord.tag = cursor.getString(cursor.getColumnIndex("tag"));
                downloadRecord.url = cursor.getString(cursor.getColumnIndex("url"));
                downloadRecord.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                downloadRecord.status = cursor.getInt(cursor.getColumnIndex("status"));
                downloadRecord.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
                downloadRecord.total = cursor.getLong(cursor.getColumnIndex("total"));
                downloadRecord.location = cursor.getString(cursor.getColumnIndex("location"));
                downloadRecord.lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                downloadRecord.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                downloadRecord.invalidTime = cursor.getLong(cursor.getColumnIndex("invalidtime"));
                downloadRecord.netType = cursor.getInt(cursor.getColumnIndex("nettype"));
                downloadRecord.delayTime = cursor.getLong(cursor.getColumnIndex("delaytime"));
                // Any stored value other than 1, including 0 or NULL, reads as false.
                if (cursor.getInt(cursor.getColumnIndex("auto")) == 1) {
                    downloadRecord.auto = true;
                } else {
                    downloadRecord.auto = false;
                }
                downloadRecord.tryCount = cursor.getInt(cursor.getColumnIndex("trycount"));
                if (cursor.getInt(cursor.getColumnIndex("overwrite")) == 1) {
                    downloadRecord.overwrite = true;
                } else {
                    downloadRecord.overwrite = false;
                }
                downloadRecord.toMemSize = cursor.getLong(cursor.getColumnIndex("tomemsize"));
                if (cursor.getInt(cursor.getColumnIndex("autostart")) == 1) {
                    downloadRecord.autoStart = true;
                } else {
                    downloadRecord.autoStart = false;
                }
                downloadRecord.expectedMd5 = cursor.getString(cursor.getColumnIndex("expectedmd5"));
                downloadRecord.taskType = cursor.getInt(cursor.getColumnIndex("tasktype"));
            }
        } catch (SQLException e) {
            // SQL errors are logged; other exceptions fall to the empty catch below.
            TaskLog.info(e.toString());
        } catch (Exception e) {
        } finally {
            // Closed in finally so the cursor is released on both the normal and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadRecord;
    }

    /**
     * Returns every row with this url in cursor order; the list is never null and is empty when
     * nothing matches or the query fails at once.
     */
    public final synchronized List queryByUrl(String url) {
        List list = new LinkedList();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(selectByUrlSql, new String[]{url});
            // Each row gets a new DownloadRecord, mapped exactly as in queryByTag.
            while (cursor.moveToNext()) {
                DownloadRecord downloadRecord = new DownloadRecord();
                downloadRecord.tag = cursor.getString(cursor.getColumnIndex("tag"));
                downloadRecord.url = cursor.getString(cursor.getColumnIndex("url"));
                downloadRecord.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                downloadRecord.status = cursor.getInt(cursor.getColumnIndex("status"));
                downloadRecord.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
                downloadRecord.total = cursor.getLong(cursor.getColumnIndex("total"));
                downloadRecord.location = cursor.getString(cursor.getColumnIndex("location"));
                downloadRecord.lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                downloadRecord.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                downloadRecord.invalidTime = cursor.getLong(cursor.getColumnIndex("invalidtime"));
                downloadRecord.netType = cursor.getInt(cursor.getColumnIndex("nettype"));
                downloadRecord.delayTime = cursor.getLong(cursor.getColumnIndex("delaytime"));
                if (cursor.getInt(cursor.getColumnIndex("auto")) == 1) {
                    downloadRecord.auto = true;
                } else {
                    downloadRecord.auto = false;
                }
                downloadRecord.tryCount = cursor.getInt(cursor.getColumnIndex("trycount"));
                if (cursor.getInt(cursor.getColumnIndex("overwrite")) == 1) {
                    downloadRecord.overwrite = true;
                } else {
                    downloadRecord.overwrite = false;
                }
                downloadRecord.toMemSize = cursor.getLong(cursor.getColumnIndex("tomemsize"));
                if (cursor.getInt(cursor.getColumnIndex("autostart")) == 1) {
                    downloadRecord.autoStart = true;
                } else {
                    downloadRecord.autoStart = false;
                }
                downloadRecord.expectedMd5 = cursor.getString(cursor.getColumnIndex("expectedmd5"));
                downloadRecord.taskType = cursor.getInt(cursor.getColumnIndex("tasktype"));
                // Added only after all fields are set, so a failure mid-row leaves that row out
                // while earlier rows stay in the list.
                list.add(downloadRecord);
            }
        } catch (SQLException e) {
            TaskLog.info(e.toString());
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns null for a null or empty md5, otherwise a list that may be empty; callers must
     * handle both results.
     */
    public final synchronized List queryByMd5(String md5) {
        List list = null;
        if (md5 != null && !md5.equals("")) {
            list = new LinkedList();
            Cursor cursor = null;
            try {
                // Lowercased to match the lowercased md5 written by buildRecord, so "ABC1"
                // searches for "abc1"; comparison in SQL is exact, so stored uppercase values
                // would not match.
                cursor = this.database.rawQuery(selectByMd5Sql, new String[]{md5.toLowerCase()});
                while (cursor.moveToNext()) {
                    DownloadRecord downloadRecord = new DownloadRecord();
                    downloadRecord.tag = cursor.getString(cursor.getColumnIndex("tag"));
                    downloadRecord.url = cursor.getString(cursor.getColumnIndex("url"));
                    downloadRecord.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                    downloadRecord.status = cursor.getInt(cursor.getColumnIndex("status"));
                    downloadRecord.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
                    downloadRecord.total = cursor.getLong(cursor.getColumnIndex("total"));
                    downloadRecord.location = cursor.getString(cursor.getColumnIndex("location"));
                    downloadRecord.lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                    downloadRecord.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                    downloadRecord.invalidTime = cursor.getLong(cursor.getColumnIndex("invalidtime"));
                    downloadRecord.netType = cursor.getInt(cursor.getColumnIndex("nettype"));
                    downloadRecord.delayTime = cursor.getLong(cursor.getColumnIndex("delaytime"));
                    if (cursor.getInt(cursor.getColumnIndex("auto")) == 1) {
                        downloadRecord.auto = true;
                    } else {
                        downloadRecord.auto = false;
                    }
                    downloadRecord.tryCount = cursor.getInt(cursor.getColumnIndex("trycount"));
                    if (cursor.getInt(cursor.getColumnIndex("overwrite")) == 1) {
                        downloadRecord.overwrite = true;
                    } else {
                        downloadRecord.overwrite = false;
                    }
                    downloadRecord.toMemSize = cursor.getLong(cursor.getColumnIndex("tomemsize"));
                    if (cursor.getInt(cursor.getColumnIndex("autostart")) == 1) {
                        downloadRecord.autoStart = true;
                    } else {
                        downloadRecord.autoStart = false;
                    }
                    downloadRecord.expectedMd5 = cursor.getString(cursor.getColumnIndex("expectedmd5"));
                    downloadRecord.taskType = cursor.getInt(cursor.getColumnIndex("tasktype"));
                    // Rows are appended in cursor order, with no ordering clause in the query.
                    list.add(downloadRecord);
                }
            } catch (SQLException e) {
                TaskLog.info(e.toString());
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Reads every row in the table; the list is never null.
     */
    public final synchronized List queryAll() {
        Cursor cursor = null;
        List list = new LinkedList();
        try {
            // selectSql has no placeholders, so the bind arguments are null.
            cursor = this.database.rawQuery(selectSql, null);
            while (cursor.moveToNext()) {
                DownloadRecord downloadRecord = new DownloadRecord();
                downloadRecord.tag = cursor.getString(cursor.getColumnIndex("tag"));
                downloadRecord.url = cursor.getString(cursor.getColumnIndex("url"));
                downloadRecord.md5 = cursor.getString(cursor.getColumnIndex("md5"));
                downloadRecord.status = cursor.getInt(cursor.getColumnIndex("status"));
                downloadRecord.downloaded = cursor.getLong(cursor.getColumnIndex("downloaded"));
                downloadRecord.total = cursor.getLong(cursor.getColumnIndex("total"));
                downloadRecord.location = cursor.getString(cursor.getColumnIndex("location"));
                downloadRecord.lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                downloadRecord.createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                downloadRecord.invalidTime = cursor.getLong(cursor.getColumnIndex("invalidtime"));
                downloadRecord.netType = cursor.getInt(cursor.getColumnIndex("nettype"));
                downloadRecord.delayTime = cursor.getLong(cursor.getColumnIndex("delaytime"));
                if (cursor.getInt(cursor.getColumnIndex("auto")) == 1) {
                    downloadRecord.auto = true;
                } else {
                    downloadRecord.auto = false;
                }
                downloadRecord.tryCount = cursor.getInt(cursor.getColumnIndex("trycount"));
                if (cursor.getInt(cursor.getColumnIndex("overwrite")) == 1) {
                    downloadRecord.overwrite = true;
                } else {
                    downloadRecord.overwrite = false;
                }
                downloadRecord.toMemSize = cursor.getLong(cursor.getColumnIndex("tomemsize"));
                if (cursor.getInt(cursor.getColumnIndex("autostart")) == 1) {
                    downloadRecord.autoStart = true;
                } else {
                    downloadRecord.autoStart = false;
                }
                downloadRecord.expectedMd5 = cursor.getString(cursor.getColumnIndex("expectedmd5"));
                downloadRecord.taskType = cursor.getInt(cursor.getColumnIndex("tasktype"));
                list.add(downloadRecord);
            }
        } catch (SQLException e) {
            // Returning from the catch still runs the finally, and the list holds whatever rows
            // were read before the failure.
            return list;
        } catch (Exception e) {
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Normal path: every row has been mapped and the cursor is closed by the finally.
        return list;
    }
}
