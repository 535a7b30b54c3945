/*
 * Opens one shared SQLite database and runs query, replace, update and delete against it through
 * static helpers, and holds the open helper that builds and upgrades the schema. getDatabase gets
 * the helper from a lazily filled holder, and the other helpers call it with a null Context. That
 * means they only reach a database after an earlier getDatabase call with a real Context has
 * created the helper; before that, they return null, -1 or 0. Failures come back as null or those
 * same codes rather than as exceptions.
 */
package com.evtaro.bowerbird.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.evtaro.bowerbird.util.LazySingleton;

public final class BowerDatabase {
	/**
	 * Shared by every caller for the life of the class. The first getInstance call that passes a
	 * Context fixes the helper, and any Context passed later is ignored.
	 */
	private static LazySingleton holder = new HelperFactory();

	/**
	 * Returns null in three cases: helper creation throws SQLException, no helper exists yet (a
	 * null context before any creation), or opening fails with SQLiteException. The writable flag
	 * chooses between getWritableDatabase and getReadableDatabase.
	 */
	public static SQLiteDatabase getDatabase(final Context context, final boolean writable) {
		SQLiteOpenHelper helper;
		try {
			// The cast holds because HelperFactory yields either a TableOpenHelper or null; with a
			// null context, null comes back and the holder stays empty.
			helper = (SQLiteOpenHelper) holder.getInstance(context);
		} catch (final SQLException sqle) {
			new StringBuilder("GetDataBase:CreateTables error!").append(sqle);
			return null;
		}

		SQLiteDatabase db = null;
		try {
			// The first open of the file is where SQLiteOpenHelper runs onCreate or onUpgrade, so
			// schema errors surface here as SQLiteException.
			db = (helper != null) ? (writable ? helper.getWritableDatabase() : helper.getReadableDatabase()) : null;
		} catch (final SQLiteException sqle) {
			new StringBuilder("GetDataBase:writable").append(writable).append(sqle);
			db = null;
		}
		return db;
	}

	/**
	 * Returns every column, not distinct, with no ordering or limit. The selection is used
	 * verbatim with no bound arguments, so callers must build a complete clause. The caller owns
	 * the returned Cursor and must close it; null means no database.
	 */
	public static Cursor query(final String table, final String selection) {
		final SQLiteDatabase db = getDatabase(null, false);
		return (db != null) ? db.query(false, table, null, selection, null, null, null, null, null) : null;
	}

	/**
	 * Gives the row id from SQLiteDatabase.replace, or -1 when the database is unavailable or the
	 * replace fails. On a unique or primary key conflict, the old row is deleted and the new one
	 * inserted.
	 */
	public static long replace(final String table, final String nullColumnHack, final ContentValues values) {
		final SQLiteDatabase db = getDatabase(null, true);
		long code = -1;
		if (db != null) {
			code = db.replace(table, nullColumnHack, values);
			if (code < 0) {
				new StringBuilder("replace error :").append(values.toString());
			} //end if
		} //end if
		return code;
	}

	/**
	 * Returns the number of rows changed. 0 means either that no row matched or that no database
	 * was available, and callers cannot tell those apart.
	 */
	public static int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
		final SQLiteDatabase db = getDatabase(null, true);
		int code = 0;
		if (db != null) {
			code = db.update(table, values, whereClause, whereArgs);
			if (code == 0) {
				new StringBuilder("update 0 row warning :").append(values.toString());
			} // end if
		} //end if
		return code;
	} //end update

	/**
	 * As with update, 0 covers both no match and no database. A null whereClause deletes every row
	 * in the table.
	 */
	public static int delete(final String table, final String whereClause, final String[] whereArgs) {
		final SQLiteDatabase db = getDatabase(null, true);
		int code = 0;
		if (db != null) {
			code = db.delete(table, whereClause, whereArgs);
			if (code == 0) {
				new StringBuilder("delete error : where").append(whereClause).append(":args:").append((Object) whereArgs);
			} // end if
		} // end if
		return code;
	}

	/**
	 * Backs the database file bowerbird.db at schema version 2. Raising that number makes existing
	 * installs go through onUpgrade on their next open.
	 */
	static final class TableOpenHelper extends SQLiteOpenHelper {
		TableOpenHelper(final Context context) {
			super(context, "bowerbird.db", null, 2);
		}

		@Override
		public final void onCreate(final SQLiteDatabase db) {
			// Runs once, when the file does not exist yet. Every statement uses a plain create
			// table without IF NOT EXISTS, so any table that already exists makes this throw.
			db.execSQL(new StringBuilder("create table common (")
					.append(BaseColumns._ID + " INTEGER PRIMARY KEY NOT NULL,")
					.append("name TEXT NOT NULL DEFAULT \" \",")
					.append("size INTEGER NOT NULL DEFAULT 0,")
					.append("timestamp INTEGER NOT NULL DEFAULT 0")
					.append(");").toString());
			// Seeds one row into common with name "name", size 0 and timestamp 0; SQLite assigns
			// its _id.
			final ContentValues values = new ContentValues();
			values.put("name",   "name");
			values.put("size",    0L);
			values.put("timestamp",   0);
			db.insert("common", null, values);
			// Most sample tables follow this shape: an _id key, the measured columns, then
			// SampleTime and DataSource columns that tag each sample.
			db.execSQL(new StringBuilder("create table DeviceBase (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("model TEXT NOT NULL,")
					.append("mandate TEXT NOT NULL,")
					.append("version TEXT NOT NULL,")
					.append("cpucount INTEGER NOT NULL,")
					.append("cpuoncount INTEGER NOT NULL,")
					.append("uptime INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
			db.execSQL(new StringBuilder("create table AppBase (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("label TEXT NOT NULL,")
					.append("package TEXT NOT NULL,")
					.append("version TEXT NOT NULL,")
					.append("sign TEXT NOT NULL,")
					.append("permission TEXT NOT NULL,")
					.append("uid INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
			db.execSQL(new StringBuilder("create table AppRam (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("package TEXT NOT NULL,")
					.append("procname TEXT NOT NULL,")
					.append("used INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
			db.execSQL(new StringBuilder("create table AppSpace (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("package TEXT NOT NULL,")
					.append("code INTEGER NOT NULL,")
					.append("data INTEGER NOT NULL,")
					.append("cache INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
			db.execSQL(new StringBuilder("create table FileType (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("type TEXT NOT NULL,")
					.append("count INTEGER NOT NULL,")
					.append("size INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
			db.execSQL(new StringBuilder("create table Memory (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("total INTEGER NOT NULL,")
					.append("avail INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
			db.execSQL(new StringBuilder("create table SDCard (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("sdindex INTEGER NOT NULL,")
					.append("total INTEGER NOT NULL,")
					.append("avail INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
			db.execSQL(new StringBuilder("create table BatteryTask (")
					.append(BaseColumns._ID        + " INTEGER PRIMARY KEY NOT NULL,")
					.append("status INTEGER  NOT NULL,")
					.append("health INTEGER NOT NULL,")
					.append("scale INTEGER NOT NULL,")
					.append("level INTEGER NOT NULL,")
					.append("plugged INTEGER NOT NULL,")
					.append("voltage INTEGER NOT NULL,")
					.append("temperature FLOAT NOT NULL,")
					.append("technology TEXT NOT NULL,")
					.append("firstUseTime INTEGER NOT NULL,")
					.append("endurance INTEGER NOT NULL,")
					.append("SampleTime INTEGER NOT NULL,")
					.append("DataSource INTEGER NOT NULL")
					.append(");").toString());
            db.execSQL(new StringBuilder("create table GlobalConfig (")
                    .append(BaseColumns._ID + " INTEGER PRIMARY KEY NOT NULL,")
                    .append("softversion TEXT NOT NULL,")
                    .append("globalid INTEGER NOT NULL,")
                    .append("switch_ INTEGER NOT NULL,")
                    .append("cleanstrategy TEXT NOT NULL,")
                    .append("cloudVersion INTEGER NOT NULL,")
                    .append("frequencyGlobal INTEGER NOT NULL,")
                    .append("frequencySpecial INTEGER NOT NULL,")
                    .append("backStep INTEGER NOT NULL")
                    .append(");").toString());
            // Seeds the single GlobalConfig row with _id 1, so later replaces on id 1 keep exactly
            // one row. The column list writes cloudversion while the table declares cloudVersion;
            // SQLite matches identifiers case-insensitively, so the value lands in that column.
            // Seeded values include frequencyGlobal 300 and frequencySpecial 30.
            db.execSQL("INSERT OR REPLACE  INTO GlobalConfig(_id,softversion,globalid,switch_,cleanstrategy,cloudversion,backStep,frequencyGlobal,frequencySpecial)\n" +
                    "VALUES (1,'1.1.0.787',0,1,'',0,0,300,30)");
            DbSchema.createTaskConfig(db);
            DbSchema.createDisplayStatus(db);
            DbSchema.createDisplayTask(db);
            db.execSQL(new StringBuilder("create table DeviceUser (")
					.append(BaseColumns._ID + " INTEGER PRIMARY KEY NOT NULL,")
                    .append("cid TEXT NOT NULL,")
                    .append("nickname TEXT NOT NULL,")
                    .append("wealthy INTEGER NOT NULL,")
                    .append("skills TEXT NOT NULL,")
                    .append("days TEXT NOT NULL,")
                    .append("personality INTEGER NOT NULL,")
                    .append("createdate INTEGER NOT NULL,")
                    .append("updatetime INTEGER NOT NULL,")
                    .append("Checksum TEXT NOT NULL")
                    .append(");").toString());
            new StringBuilder("createDeviceUserTable() Init User Sql: ").append(DbSchema.DeviceUserTable.insertDefault);
            // The default DeviceUser row can only be inserted here, after its table has been
            // created just above.
            db.execSQL(DbSchema.DeviceUserTable.insertDefault);
            db.execSQL(new StringBuilder("create table AppConfig (")
                    .append(BaseColumns._ID + " INTEGER PRIMARY KEY NOT NULL,")
                    .append("floatenable INTEGER NOT NULL,")
                    .append("floatshowinapp INTEGER NOT NULL,")
                    .append("showinnotifycenter INTEGER NOT NULL,")
                    .append("needupdate INTEGER NOT NULL")
                    .append(");").toString());
            // This insert names no _id, so REPLACE has no key to collide on and SQLite assigns the
            // id. Because onCreate runs once per database file, this leaves one AppConfig row.
            db.execSQL("INSERT OR REPLACE INTO AppConfig(floatenable,floatshowinapp,showinnotifycenter,needupdate ) VALUES(1,0,1,1)");
            DbSchema.createRole(db);
			DbSchema.createActionSet(db);
			DbSchema.createAction(db);
			DbSchema.createActionWording(db);
			db.execSQL(new StringBuilder("create table RamAccount (")
							.append(BaseColumns._ID + " INTEGER PRIMARY KEY NOT NULL,")
							.append("date TEXT  NOT NULL,")
							.append("ram INTEGER NOT NULL")
							.append(");").toString());
			// Seeds RamAccount with one row at _id 1.
			db.execSQL("INSERT OR REPLACE INTO RamAccount(_id,date,ram ) VALUES(1,'2016-03-17',100)");
			// Because date is UNIQUE, there is one row per date. A second plain insert for the
			// same date fails, whereas replace swaps the old row for the new one.
			db.execSQL(new StringBuilder("create table BatteryDays (")
							.append(BaseColumns._ID + " INTEGER PRIMARY KEY NOT NULL,")
							.append("date TEXT UNIQUE NOT NULL,")
							.append("total INTEGER  DEFAULT '0' NOT NULL,")
							.append("over INTEGER  DEFAULT '0' NOT NULL,")
							.append("normal INTEGER  DEFAULT '0' NOT NULL,")
							.append("full INTEGER  DEFAULT '0' NOT NULL,")
							.append("status INTEGER  DEFAULT '0' NOT NULL")
							.append(");").toString());
			DbSchema.createCloudControlConfig(db);
		}

		/**
		 * Called when the stored version is lower than the helper's version.
		 */
		@Override
		public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			new StringBuilder("onUpgrade() oldVersion:").append(oldVersion).append("newVersion:").append(newVersion);
			// When DbSchema.upgrade returns false, every listed table is dropped and onCreate
			// rebuilds the schema, which discards all stored data. Any table that onCreate creates
			// must also be dropped here, because otherwise its create table statement throws
			// during the rebuild.
			if (!DbSchema.upgrade(db, oldVersion, newVersion)) {
				db.execSQL("DROP TABLE IF EXISTS common;");
				db.execSQL("DROP TABLE IF EXISTS AppBase;");
				db.execSQL("DROP TABLE IF EXISTS AppRam;");
				db.execSQL("DROP TABLE IF EXISTS AppSpace;");
				db.execSQL("DROP TABLE IF EXISTS DeviceBase;");
				db.execSQL("DROP TABLE IF EXISTS FileType;");
				db.execSQL("DROP TABLE IF EXISTS Memory;");
				db.execSQL("DROP TABLE IF EXISTS SDCard;");
				db.execSQL("DROP TABLE IF EXISTS BatteryTask;");
				db.execSQL("DROP TABLE IF EXISTS GlobalConfig;");
				db.execSQL("DROP TABLE IF EXISTS TaskConfig;");
				db.execSQL("DROP TABLE IF EXISTS DisplayStatus;");
				db.execSQL("DROP TABLE IF EXISTS DisplayTask;");
                db.execSQL("DROP TABLE IF EXISTS DeviceUser;");
                db.execSQL("DROP TABLE IF EXISTS AppConfig;");
				db.execSQL("DROP TABLE IF EXISTS Role;");
				db.execSQL("DROP TABLE IF EXISTS ActionSet;");
				db.execSQL("DROP TABLE IF EXISTS Action;");
				db.execSQL("DROP TABLE IF EXISTS ActionWording;");
				db.execSQL("DROP TABLE IF EXISTS RamAccount;");
				db.execSQL("DROP TABLE IF EXISTS BatteryDays;");
				db.execSQL("DROP TABLE IF EXISTS  CloudControlCongfig;");
				onCreate(db);
            } //end if
		} //end onUpgrade
	} //end TableOpenHelper

} //end class BowerDatabase
