/*
 * A single shared instance wraps ContentResolver calls against DataProvider's tables. It builds
 * each URI by appending a table name to DataProvider.contentUri and then queries, inserts or
 * updates. setContext must be called first: with no context, queries return null, insert returns
 * null and update returns 0. tables maps numeric ids to table names for queryTableById. insert
 * swallows IllegalArgumentException and update swallows NullPointerException, returning the same
 * defaults.
 */
package com.evtaro.desktoppet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evtaro.bowerbird.provider.DataProvider;

public final class ProviderHelper {
    public static final class TableInfo {
        public int id;
        public String name;
        TableInfo(int i, String name2) {
            id = i;
            name = name2;
        }
    }

    /**
     * Ids run 1 to 8 and equal each entry's array position plus one.
     */
    public static final TableInfo[] tables = new TableInfo[]{
            new TableInfo(1, "BatteryTask"), new TableInfo(2, "Memory"), new TableInfo(3, "SDCard"),
            new TableInfo(4, "DeviceBase"), new TableInfo(5, "FileType"), new TableInfo(6, "AppBase"),
            new TableInfo(7, "AppRam"), new TableInfo(8, "AppSpace")};
    private Context context;
    private Object lock = new Object();
    private static ProviderHelper instance = new ProviderHelper();

    private ProviderHelper() {
    }

    public static ProviderHelper getInstance() {
        return instance;
    }

    public final void setContext(Context context2) {
        synchronized (lock.getClass()) {
            context = context2;
        }
    }

    private Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        Cursor cursor = null;
        // A null cursor is returned without a context; callers check for null and close what they
        // get.
        if (context != null) {
            new StringBuilder("query: uri:").append(uri);
            cursor = context.getContentResolver().query(uri, strArr, str, strArr2, str2);
        }
        return cursor;
    }

    public final Cursor queryAll(String str) {
        return query(Uri.withAppendedPath(DataProvider.contentUri, str), null, null, null, null);
    }

    // Table ids are 1-based positions in tables
    public final Cursor queryTableById(int i, String[] strArr, String str, String[] strArr2) {
        // Id 1 maps to "BatteryTask" and 8 to "AppSpace"; 0 or 9 returns null without querying.
        if (i <= 0 || i > tables.length) {
            return null;
        }
        return query(Uri.withAppendedPath(DataProvider.contentUri, tables[i - 1].name), strArr, str, strArr2, null);
    }

    public final Cursor queryTable(String str, String[] strArr, String str2, String[] strArr2) {
        return query(Uri.withAppendedPath(DataProvider.contentUri, str), strArr, str2, strArr2, null);
    }

    public final Uri insert(Uri uri, ContentValues contentValues) {
        Uri uri2 = null;
        new StringBuilder("insert: uri: ").append(uri).append(", values: ").append(contentValues);
        if (context != null) {
            try {
                // The URI of the new row, or null when no context is set or the insert throws
                // IllegalArgumentException.
                uri2 = context.getContentResolver().insert(uri, contentValues);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                new StringBuilder("insert: insert exception: ").append(e.getMessage());
            }
        }
        return uri2;
    }

    public final Cursor queryWithLimit(String str, String str2, String str3, String str4) {
        Uri.Builder buildUpon = Uri.withAppendedPath(DataProvider.contentUri, str).buildUpon();
        // The row limit travels as the URI query parameter "limit"; the provider decides how to
        // apply it.
        buildUpon.appendQueryParameter("limit", str2);
        Uri build = buildUpon.build();
        new StringBuilder("queryWithLimit: URI=").append(build);
        // str3 is the selection and str4 the sort order.
        return query(build, null, str3, null, str4);
    }

    private int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        int i = 0;
        if (context != null) {
            try {
                // Number of rows updated; stays 0 when there is no context or a
                // NullPointerException is caught.
                i = context.getContentResolver().update(uri, contentValues, str, strArr);
            } catch (NullPointerException e) {
                e.printStackTrace();
                new StringBuilder("update: ").append(e.getMessage());
            }
        }
        return i;
    }

    public final int updateTable(String str, ContentValues contentValues, String str2, String[] strArr) {
        return update(Uri.withAppendedPath(DataProvider.contentUri, str), contentValues, str2, strArr);
    }
}
