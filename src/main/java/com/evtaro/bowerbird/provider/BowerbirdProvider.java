/*
 * Maps content URIs under the com.evtaro.bowerbird.provider authority to SQLite tables and runs
 * MIME-type lookups, queries, updates, inserts and deletes against them. The static UriMatcher
 * turns each URI into an integer code, odd for a whole table and even for one row picked by a
 * trailing numeric id, and every method switches on that code to pick its table. Row URIs narrow
 * the caller's selection with an _id test before the database call. Queries reach every registered
 * table, while updates, inserts and deletes handle only some of them. An unmatched URI yields null
 * or 0 from the data methods but an exception from getType.
 */
package com.evtaro.bowerbird.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evtaro.bowerbird.database.BowerDatabase;

/**
 * Implements DataProvider directly rather than extending ContentProvider; instances come from
 * BowerbirdProviderFactory and hold only the context, while the matcher is shared.
 */
public final class BowerbirdProvider implements DataProvider {

    /**
     * Shared by all instances and filled once in the static initializer; built with -1 as its
     * no-match code, so unknown URIs fall to each switch's default branch.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Application context kept from the constructor and handed to every BowerDatabase.getDatabase
     * call.
     */
    Context context;

    public BowerbirdProvider(Context context)
    {
    	// Keeping the application context rather than the passed one means the provider does not
    	// hold on to an Activity or Service; a null context throws here.
    	this.context = context.getApplicationContext();
    }

    // Puts the first element of args (the id) before array; returns args unchanged when array is empty.
    private static String[] appendArgs(String[] array, String[] args)
    {
        // Only args[0] is taken, so callers pass a one-element array; with no caller args the
        // id array is returned as is.
        if(array == null || array.length == 0)
            return args;
        // One slot for the id plus one per caller argument, e.g. array {"a","b"} and args {"7"}
        // give {"7","a","b"}.
        String[] newargs = new String[array.length + 1];
        // The id goes first because appendWhere("_id=?") puts the id placeholder first in the WHERE
        // clause, before the caller's selection.
        System.arraycopy(args, 0, newargs, 0, 1);
        System.arraycopy(array, 0, newargs, 1, array.length);
        return newargs;
    }

    @Override
    public final String getType(Uri uri)
    {
    	// Every matched code overwrites this, so the empty value is never returned; unknown URIs
    	// throw instead.
    	String strType = "";
        // Odd codes are table URIs and get a vnd.android.cursor.dir type, even codes carry a /# id
        // and get vnd.android.cursor.item; codes 1 to 18 all share the task subtype even though
        // they name different tables.
        switch(uriMatcher.match(uri))
        {
        case 1:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 2:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 3:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 4:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 5:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 6:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 7:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 8:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 9:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 10:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 11:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 12:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 13:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 14:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 15:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 16:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;
        case 17:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.task";
        	break;
        case 18:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.task";
        	break;

        //////////////////////////////config/////////////////////////////////////////
        case 19:
        	// Codes 19 to 22 cover the GlobalConfig and TaskConfig tables.
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.config";
        	break;
        case 20:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.config";
        	break;
        case 21:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.config";
        	break;
        case 22:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.config";
        	break;

        //////////////////////////////business/////////////////////////////////////////
        case 23:
        	// Codes 23 to 42 cover the tables from DisplayStatus through ActionWording.
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 24:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 25:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 26:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 27:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 28:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 29:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 30:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 31:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 32:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 33:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 34:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 35:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 36:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 37:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 38:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 39:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 40:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
        case 41:
        	strType = "vnd.android.cursor.dir/com.evtaro.bowerbird.business";
        	break;
        case 42:
        	strType = "vnd.android.cursor.item/com.evtaro.bowerbird.business";
        	break;
    	default:
    		// query2, update2, insert2 and delete2 return null or 0 for an unmatched URI, but
    		// getType rejects it with an exception.
    		throw new IllegalArgumentException((new StringBuilder("Unknown URI ")).append(uri).toString());
        }
        return strType;
    }

    /**
     * Returns null both when the database is unavailable and when the URI matches no table, so
     * callers must null-check the cursor.
     */
    @Override
    public final Cursor query2(Uri uri, String[] projection, String selection,
    		String[] args, String sortOrder)
    {
        Cursor cursor = null;

        // Passes false where update2, insert2 and delete2 pass true; a null database ends the
        // query with a null cursor.
        SQLiteDatabase sqliteDB = BowerDatabase.getDatabase(context, false);

        if(sqliteDB == null)
            return null;

        // Stays null unless the URI carries a limit query parameter, and null leaves the query
        // without a LIMIT clause.
        String limit = null;
        try
        {
        	// For example .../BatteryTask?limit=10 yields "10", handed unchanged to
        	// SQLiteQueryBuilder.query as the limit; an exception here, such as from an opaque
        	// URI, leaves limit null and the query goes on.
        	limit = uri.getQueryParameter("limit");
            if(limit != null)
            	new StringBuilder("query() uri:").append(uri).append(" limit:").append(limit);
            else
            	new StringBuilder("query() uri:").append(uri).append(" limit:null");
        } catch(Exception ex) {
        	new StringBuilder("query() limit err!").append(ex);
        }

        // Each case makes a fresh builder naming a single table; row cases add an _id placeholder
        // ahead of the caller's selection.
        SQLiteQueryBuilder qb;
        // Case order does not follow code order; each odd code reads a whole table and the next
        // even code reads the same table filtered by id.
        switch(uriMatcher.match(uri))
        {
        case 16:
            qb = new SQLiteQueryBuilder();
            qb.setTables("SDCard");
            // For .../SDCard/5 with selection "size>?" and args {"100"}, the builder produces
            // WHERE (_id=?) AND (size>?) and appendArgs gives {"5","100"}, so the id binds to the
            // first placeholder.
            qb.appendWhere("_id=?");
            // With null or empty caller args, appendArgs returns the one-element id array, which
            // still fills the single _id placeholder.
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 15:
            qb = new SQLiteQueryBuilder();
            qb.setTables("SDCard");
            break;

        case 14:
            qb = new SQLiteQueryBuilder();
            qb.setTables("Memory");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 13:
            qb = new SQLiteQueryBuilder();
            qb.setTables("Memory");
            break;

        case 12:
            qb = new SQLiteQueryBuilder();
            qb.setTables("FileType");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 11:
            qb = new SQLiteQueryBuilder();
            qb.setTables("FileType");
            break;

        case 10:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DeviceBase");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 9:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DeviceBase");
            break;

        case 8:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppSpace");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 7:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppSpace");
            break;

        case 6:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppRam");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 5:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppRam");
            break;

        case 4:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppBase");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 3:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppBase");
            break;

        case 2:
            qb = new SQLiteQueryBuilder();
            qb.setTables("BatteryTask");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 1:
            qb = new SQLiteQueryBuilder();
            qb.setTables("BatteryTask");
            break;

        // The lowercase common table, codes 17 and 18, is the only one of the task group that
        // update2, insert2 and delete2 also accept.
        case 17:
            qb = new SQLiteQueryBuilder();
            qb.setTables("common");
            break;

        case 18:
            qb = new SQLiteQueryBuilder();
            qb.setTables("common");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 19:
            qb = new SQLiteQueryBuilder();
            qb.setTables("GlobalConfig");
            break;

        case 20:
            qb = new SQLiteQueryBuilder();
            qb.setTables("GlobalConfig");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 21:
            qb = new SQLiteQueryBuilder();
            qb.setTables("TaskConfig");
            break;

        case 22:
            qb = new SQLiteQueryBuilder();
            qb.setTables("TaskConfig");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 23:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DisplayStatus");
            break;

        case 24:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DisplayStatus");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 25:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DisplayTask");
           break;

        case 26:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DisplayTask");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 27:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DeviceUser");
            break;

        case 28:
            qb = new SQLiteQueryBuilder();
            qb.setTables("DeviceUser");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 29:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppConfig");
            break;

        case 30:
            qb = new SQLiteQueryBuilder();
            qb.setTables("AppConfig");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 31:
            qb = new SQLiteQueryBuilder();
            qb.setTables("RamAccount");
            break;

        case 32:
            qb = new SQLiteQueryBuilder();
            qb.setTables("RamAccount");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 33:
            qb = new SQLiteQueryBuilder();
            qb.setTables("BatteryDays");
            break;

        case 34:
            qb = new SQLiteQueryBuilder();
            qb.setTables("BatteryDays");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 35:
            qb = new SQLiteQueryBuilder();
            qb.setTables("Role");
            break;

        case 36:
            qb = new SQLiteQueryBuilder();
            qb.setTables("Role");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        // Action is registered with codes 39 and 40 and ActionSet with 37 and 38, so these cases
        // are grouped by table rather than by code.
        case 39:
            qb = new SQLiteQueryBuilder();
            qb.setTables("Action");
            break;

        case 40:
            qb = new SQLiteQueryBuilder();
            qb.setTables("Action");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 37:
            qb = new SQLiteQueryBuilder();
            qb.setTables("ActionSet");
            break;

        case 38:
            qb = new SQLiteQueryBuilder();
            qb.setTables("ActionSet");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        case 41:
            qb = new SQLiteQueryBuilder();
            qb.setTables("ActionWording");
            break;

        case 42:
            qb = new SQLiteQueryBuilder();
            qb.setTables("ActionWording");
            qb.appendWhere("_id=?");
            args = appendArgs(args, new String[] {
                uri.getLastPathSegment()
            });
            break;

        default:
            new StringBuilder("DataColProvider()::query:no match url:").append(uri);
            // cursor is still null here, so an unmatched URI yields a null result rather than an
            // exception.
            return cursor;
        }
        // Group-by and having are passed as null; a null projection returns all columns and a null
        // sortOrder leaves row order to SQLite.
        cursor =
            qb.query(sqliteDB, projection, selection, args, null, null, sortOrder, limit);
        return cursor;
    }

    /**
     * Returns the number of rows SQLite changed, or 0 when values is null, the database is
     * unavailable, or the URI is not one of the seven updatable tables.
     */
    @Override
    public final int update2(
    		Uri uri,
    		ContentValues values,
    		String selection,
    		String[] args)
    {
    	int count = 0;

        new StringBuilder("update() uri:").append(uri).append(" selection:").append(selection).append(" args:").append(args);
        // Checked before opening the database, so a null values argument never reaches
        // SQLiteDatabase.update.
        if(values == null)
            return count;
        SQLiteDatabase sqliteDB = BowerDatabase.getDatabase(context, true);
        if(sqliteDB == null)
            return count;
        switch(uriMatcher.match(uri))
        {
        case 32:
            // Unlike query2, the id is written into the clause as a number rather than bound, so
            // args fill only the caller's placeholders; e.g. .../RamAccount/3 with selection "x=?"
            // becomes (_id = 3) AND (x=?), and an empty selection leaves just the id test.
            count = sqliteDB.update("RamAccount", values, DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 31:
            // A null selection updates every row of the table, since SQLiteDatabase.update treats
            // a null where clause that way.
            count = sqliteDB.update("RamAccount", values, selection, args);
            break;

        case 34:
            count = sqliteDB.update("BatteryDays", values, DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 33:
            count = sqliteDB.update("BatteryDays", values, selection, args);
            break;

        case 28:
            count = sqliteDB.update("DeviceUser", values, DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 27:
            count = sqliteDB.update("DeviceUser", values, selection, args);
            break;

        case 30:
            count = sqliteDB.update("AppConfig", values, DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 29:
            count = sqliteDB.update("AppConfig", values, selection, args);
            break;

        case 26:
            count = sqliteDB.update("DisplayTask", values, DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 25:
            count = sqliteDB.update("DisplayTask", values, selection, args);
            break;

        case 24:
            count = sqliteDB.update("DisplayStatus", values, DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 23:
            count = sqliteDB.update("DisplayStatus", values, selection, args);
            break;

        case 18:
            count = sqliteDB.update("common", values, DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 17:
            count = sqliteDB.update("common", values, selection, args);
            break;

        // Tables such as AppBase or Role match the URI but land here, leaving count at 0 without
        // touching the database.
        default:
            new StringBuilder("DataColProvider()::update:no match url:").append(uri);
            break;
        }

        new StringBuilder("update() done:uri:").append(uri).append(" count:").append(count);
        return count;
    }

    /**
     * Inserts into common, RamAccount or BatteryDays through their table URIs and returns that URI
     * with the new row id appended; returns null for empty values, no database, row URIs, other
     * tables or a failed insert.
     */
    @Override
    public final Uri insert2(
    		Uri uri,
    		ContentValues contentvaluess)
    {
        Uri newUri = null;
        // -1 doubles as the no-match marker and is also what SQLiteDatabase.insert returns on
        // failure, so both cases skip building a URI.
        long rowid = -1L;

        new StringBuilder("insert():url:").append(uri);
        // Empty values return null before any database access; the inserts below pass null as
        // nullColumnHack.
        if(contentvaluess == null || contentvaluess.size() == 0)
            return newUri;
        SQLiteDatabase sqliteDB = BowerDatabase.getDatabase(context, true);
        if(sqliteDB == null)
            return newUri;
        switch(uriMatcher.match(uri))
        {
        case 17:
            rowid = sqliteDB.insert("common", null, contentvaluess);
            break;

        case 31:
            rowid = sqliteDB.insert("RamAccount", null, contentvaluess);
            break;

        case 33:
            rowid = sqliteDB.insert("BatteryDays", null, contentvaluess);
            break;

        default:
            new StringBuilder("insert():no match url:").append(uri);
            break;
        }
        if(rowid >= 0L)
        {
            // For example .../common with new row 12 becomes .../common/12, which matches code 18
            // for later reads, updates and deletes.
            newUri = ContentUris.withAppendedId(uri, rowid);
            new StringBuilder("insert():done:newurl:").append(newUri);
        }

        return newUri;
    }

    /**
     * Deletes from common, RamAccount or BatteryDays by table or row URI and returns the number of
     * rows removed, or 0 when the database is missing or the URI is none of those six codes.
     */
    @Override
    public final int delete2(Uri uri, String selection, String[] args)
    {
        int count = 0;

        new StringBuilder("delete():url:").append(uri);

        SQLiteDatabase sqliteDB = BowerDatabase.getDatabase(context, true);
        if(sqliteDB == null)
            return count;
        switch(uriMatcher.match(uri))
        {
        case 32:
            // Same inlined _id test as update2, so caller args bind only to the caller's
            // selection.
            count = sqliteDB.delete("RamAccount", DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 31:
            // With a null selection, SQLiteDatabase.delete removes every row of the table.
            count = sqliteDB.delete("RamAccount", selection, args);
            break;

        case 34:
            count = sqliteDB.delete("BatteryDays", DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 33:
            count = sqliteDB.delete("BatteryDays", selection, args);
            break;

        case 18:
            count = sqliteDB.delete("common", DatabaseUtils.concatenateWhere((new StringBuilder("_id = ")).append(ContentUris.parseId(uri)).toString(), selection), args);
            break;

        case 17:
            count = sqliteDB.delete("common", selection, args);
            break;

        default:
            new StringBuilder("delete():no match url:").append(uri);
            break;
        }

        new StringBuilder("delete() done:url:").append(uri).append(" count:").append(count);
        return count;
    }

    /**
     * Runs once when the class loads, before any method can call match.
     */
    static
    {
        // -1 is what match returns for unregistered URIs, and no switch has a case for it.
        uriMatcher = new UriMatcher(-1);
        // The authority equals the one in DataProvider.contentUri; each plain path gets an odd
        // code and its /# form the next even code.
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "BatteryTask", 1);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "BatteryTask/#", 2);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppBase", 3);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppBase/#", 4);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppRam", 5);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppRam/#", 6);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppSpace", 7);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppSpace/#", 8);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DeviceBase", 9);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DeviceBase/#", 10);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "FileType", 11);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "FileType/#", 12);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "Memory", 13);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "Memory/#", 14);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "SDCard", 15);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "SDCard/#", 16);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "common", 17);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "common/#", 18);

        uriMatcher.addURI("com.evtaro.bowerbird.provider", "GlobalConfig", 19);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "GlobalConfig/#", 20);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "TaskConfig", 21);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "TaskConfig/#", 22);

        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DisplayStatus", 23);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DisplayStatus/#", 24);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DisplayTask", 25);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DisplayTask/#", 26);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DeviceUser", 27);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "DeviceUser/#", 28);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppConfig", 29);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "AppConfig/#", 30);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "RamAccount", 31);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "RamAccount/#", 32);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "BatteryDays", 33);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "BatteryDays/#", 34);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "Role", 35);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "Role/#", 36);
        // The code numbers, not this registration order, are what the switches use.
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "Action", 39);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "Action/#", 40);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "ActionSet", 37);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "ActionSet/#", 38);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "ActionWording", 41);
        uriMatcher.addURI("com.evtaro.bowerbird.provider", "ActionWording/#", 42);
    }
}
