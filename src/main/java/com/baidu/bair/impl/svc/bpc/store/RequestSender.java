package com.baidu.bair.impl.svc.bpc.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the persistent (type 2) requests until they are served: the client stores each one shortly
 * after sending it, the kernel removes it once answered and sends the stored ones again when it
 * starts. The store is a database in the app's private directory, shared by its processes.
 */
public class RequestSender {

    /**
     * A stored request: its id, the name of the transport that sent it and the parcelled request.
     */
    public static class OutgoingRequest {
        public String requestId;
        public String key;
        public byte[] data;
    }

    private static final String TABLE = "requests";

    private static DbHelper helper;

    public RequestSender(Context context) {
        synchronized (RequestSender.class) {
            if (helper == null) {
                helper = new DbHelper(context.getApplicationContext());
            }
        }
    }

    public void send(OutgoingRequest request) {
        ContentValues values = new ContentValues();
        values.put("id", request.requestId);
        values.put("key", request.key);
        values.put("data", request.data);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public OutgoingRequest find(String requestId) {
        List found = query("id=?", new String[] {requestId});
        return found.isEmpty() ? null : (OutgoingRequest) found.get(0);
    }

    public void remove(String requestId) {
        helper.getWritableDatabase().delete(TABLE, "id=?", new String[] {requestId});
    }

    public List loadAll() {
        return query(null, null);
    }

    public List loadByKey(String key) {
        return query("key=?", new String[] {key});
    }

    private List query(String selection, String[] args) {
        List result = new LinkedList();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[] {"id", "key", "data"}, selection, args, null, null, "seq");
        try {
            while (cursor.moveToNext()) {
                OutgoingRequest request = new OutgoingRequest();
                request.requestId = cursor.getString(0);
                request.key = cursor.getString(1);
                request.data = cursor.getBlob(2);
                result.add(request);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "bairbpc.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (seq INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " id TEXT UNIQUE, key TEXT, data BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
