/*
 * Defines the SQLite schema and starting data for the app's local database as SQL strings plus
 * static helpers. Each create method runs one CREATE TABLE statement and then executes the
 * matching nested class's seed array, so a table and its first rows appear together. None of the
 * creates says IF NOT EXISTS, so a caller must run each one only when its table is absent, or it
 * throws SQLException. Several seed arrays come from ActionWordingSeed. upgrade moves a version-1
 * database forward inside one transaction by altering common, adding CloudControlCongfig and
 * DisplayTask rows, and rebuilding four seeded tables.
 */
package com.evtaro.bowerbird.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class DbSchema {

    /**
     * Empty marker base; in this file only TaskConfigTable extends it.
     */
    public static class TableBase {}

    /**
     * Holds only the default DeviceUser insert; no method here creates the DeviceUser table.
     */
    public static final class DeviceUserTable implements BaseColumns {

        /**
         * System.currentTimeMillis() is evaluated once, when DeviceUserTable is initialized, so
         * every run of this string writes that same createdate, not the time of the insert.
         */
        public static final String insertDefault = "INSERT OR REPLACE " +
                " INTO DeviceUser(cid,nickname,wealthy,skills,days,personality,createdate,updatetime,Checksum) " +
                "VALUES ('0','萌小白',0,'0#0',1,0," + System.currentTimeMillis() + ",0,'0')";
    }

    public static final class RoleTable implements BaseColumns {

        /**
         * _id is left out, so SQLite assigns it; createRole gives id no unique constraint, so OR
         * REPLACE can only conflict on _id and this row is matched by nothing else.
         */
        public static final String[] seedSql = {
                "INSERT OR REPLACE " +
                        " INTO Role(id,name,price,description) " +
                        "VALUES(0,'萌小白',0,'萌萌哒萌小白')",
        };
    }


    public static final class ActionSetTable implements BaseColumns {

        /**
         * id is ActionSet's primary key, so OR REPLACE overwrites any existing row with the same
         * id. Every seed uses roleid 0, the id of the single Role seed. The last row's iconname is
         * a single space, which keeps its NOT NULL column filled.
         */
        public static final String[] seedSql = {
                "INSERT OR REPLACE " +
                        " INTO ActionSet(id,name,price,roleid,iconname,description,popups) " +
                        "VALUES(0,'天生我才',0,0,'tianshengwocai','自带吐槽技能，天生表情帝','萌小白与生俱来很多强大技能，快去挖掘吧！')",
                "INSERT OR REPLACE " +
                        " INTO ActionSet(id,name,price,roleid,iconname,description,popups) " +
                        "VALUES(1,'足球小将',1000,0,'zuqiuxiaojiang','球场大咖大秀高难度球技','球技爆棚，小白化身球场达人。')",
                "INSERT OR REPLACE " +
                        " INTO ActionSet(id,name,price,roleid,iconname,description,popups) " +
                        "VALUES(2,'吐槽新贵',5000,0,'tucaoxingui','一大波爆笑负能量来袭','爆笑负能量你能顶住吗？')",
                 "INSERT OR REPLACE " +
                        " INTO ActionSet(id,name,price,roleid,iconname,description,popups) " +
                        "VALUES(3,'天气先知',500,0,'tianqixianzhi','天气智能报，穿衣我知道','今后再也不怕出门忘带伞啦！')",
                "INSERT OR REPLACE " +
                        " INTO ActionSet(id,name,price,roleid,iconname,description,popups) " +
                        "VALUES(134217727,'被动技能',0,0,' ','被动出现的动作','')",

        };

        /**
         * Dropping first means the seeds land in an empty table, so any rows added after the
         * original seeding are lost. It always returns true; a SQLException from either step
         * propagates to the caller.
         */
        public static boolean recreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS ActionSet;");
            createActionSet(db);
            return true;
        }
    }

    public static final class ActionTable implements BaseColumns {

        /**
         * Shares ActionWordingSeed's array rather than copying it, so createAction runs whatever
         * that array holds.
         */
        public static final String[] seedSql = ActionWordingSeed.actionInserts;

        /**
         * Same drop-then-create pattern as ActionSetTable.recreate; createAction reseeds from
         * seedSql.
         */
        public static boolean recreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS Action;");
            createAction(db);
            return true;
        }
    }

    public static final class ActionWordingTable implements BaseColumns {
        /**
         * createActionWording runs these and then ActionWordingSeed.weatherActionWordingSql, so a
         * rebuilt table gets both sets.
         */
        public static final String[] seedSql = ActionWordingSeed.actionWordingSql;

        /**
         * Goes through createActionWording, which opens its own transaction and swallows insert
         * failures, so this always returns true even if no rows were seeded.
         */
        public static boolean recreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS ActionWording;");
            createActionWording(db);
            return true;
        }
    }


    public static final class DisplayStatusTable implements BaseColumns {

        /**
         * statusid is the primary key, so these ids name the rows and OR REPLACE overwrites a
         * matching one. The strategy expressions are stored as plain text and are not parsed here.
         * finish holds the four-letter text 'null', not SQL NULL, which its NOT NULL column would
         * reject. The Weather row stores empty text for strategy and containtask.
         */
        public static final String[] seedSql = {
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(0,'PowerSwitch','#EQ(status,2)',0,'0',0,'20s-20s','null','all','1,9')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(1,'PowerComp','#EQ(status,5)',85,'0',1,'20s-20s','null','all','1,9')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(4,'BatteryTemp','#EQ(health,3)',75,'0',1,'20s-20s','null','all','1,9')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(5,'PowerLow','#AND(#EQ(status,3),#EQ(level,30))',80,'2h',0,'20s-20s','null','all','1,9')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(6,'PowerLower','#AND(#EQ(status,3),#LAT(20,level))',90,'30min',0,'20s-20s','null','all','1,9')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(7,'RamLower','#LAT(100MB,avail)',65,'0',1,'20s-20s','null','all','2')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(9,'RomLow','#LAT(1G,interavail)',52,'0',1,'20s-20s','null','all','3')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(14,'Exposure','#LAT(nostatus,1h)',15,'1h',5,'20s-20s','null','all','all')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(15,'AwardRemind','#AND(#LAT(missionfinish,0),#EQ(lighton,1))',25,'2h',3,'20s-20s','null','all','all')",
                "INSERT OR REPLACE " +
                        " INTO DisplayStatus(statusid,name,strategy,priority,interval,limittimes,continued,finish,models,containtask) " +
                        "VALUES(16,'Weather','',100,'0',2,'20s-20s','null','all','')",
        };
        /**
         * Drops and rebuilds DisplayStatus so it holds exactly the rows in seedSql.
         */
        public static boolean recreate(SQLiteDatabase db) {
            String drop = "DROP TABLE IF EXISTS DisplayStatus;";
            db.execSQL(drop);
            createDisplayStatus(db);
            return true;
        }
    }

    public static final class DisplayTaskTable implements BaseColumns {
        /**
         * Used by createDisplayTask when the table is first built.
         */
        public static final String[] seedSql = ActionWordingSeed.displayTaskInserts;

        /**
         * Runs a different array, weatherDisplayTaskInserts, against the existing table without
         * dropping it. upgrade uses this so current DisplayTask rows survive. It returns true or
         * propagates SQLException.
         */
        public static boolean insertSeedData(SQLiteDatabase db) {
            for (String sql : ActionWordingSeed.weatherDisplayTaskInserts) {
                db.execSQL(sql);
            }
            return true;
        }
    }

    public static final class CloudControlConfigTable implements BaseColumns {
        /**
         * cmdid is a TEXT column, so the integer 1 is stored as '1' under SQLite type affinity.
         * Both _id and cmdid are unique, so OR REPLACE removes any row that clashes on either
         * before inserting.
         */
        public static final String[] seedSql = {
                "INSERT OR REPLACE INTO  CloudControlCongfig(_id,cmdid,version ) " +
                        "VALUES(1,1,0)",
                "INSERT OR REPLACE INTO  CloudControlCongfig(_id,cmdid,version ) " +
                        "VALUES(2,2,0)",
                "INSERT OR REPLACE INTO  CloudControlCongfig(_id,cmdid,version ) " +
                        "VALUES(3,3,0)",
                "INSERT OR REPLACE INTO  CloudControlCongfig(_id,cmdid,version ) " +
                        "VALUES(4,4,0)",
        };

        /**
         * Repeats rows 3 and 4 of seedSql. Running them on a table that already has these rows
         * resets their version to 0.
         */
        private static final String[] extraSeedSql = {
                "INSERT OR REPLACE INTO  CloudControlCongfig(_id,cmdid,version ) " +
                        "VALUES(3,3,0)",
                "INSERT OR REPLACE INTO  CloudControlCongfig(_id,cmdid,version ) " +
                        "VALUES(4,4,0)",
        };

        /**
         * Called from upgrade for version-1 databases. It returns true or propagates the first
         * SQLException.
         */
        public static boolean insertExtraRows(final SQLiteDatabase db) {
            for (String sql : extraSeedSql) {
                db.execSQL(sql);
            }
            return true;
        }
    }

    public static final class TaskConfigTable extends TableBase implements BaseColumns {

        public static final String[] seedSql = {
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (1,1,1,0,0,0,2,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (2,1,1,0,0,0,3,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (3,1,1,0,0,0,72,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (4,1,1,0,0,0,144,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (5,1,1,0,0,0,144,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (6,1,1,0,0,0,144,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (7,1,1,0,0,0,13,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (8,1,1,0,0,0,12,'','1.0.0.0','','','days:5;maxlen:1000')",
                "INSERT OR REPLACE " +
                        " INTO TaskConfig(taskid,switch_,taskattribute,lastReporttime,tasktype,lastExectime,frequency,params,version_,md5,path,cleanStrategy)" +
                        "VALUES (9,1,2,0,0,0,2,'','1.0.0.0','','','days:5;maxlen:1000')",
        };
    }

    public static final class CommonTableUpgrade implements BaseColumns {
        /**
         * SQLite only accepts ADD COLUMN ... NOT NULL with a non-NULL default; DEFAULT 0 also
         * fills every existing row. It throws SQLException if the column already exists or common
         * is missing.
         */
        public static boolean addV2Column(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE common ADD COLUMN V2 INTEGER NOT NULL DEFAULT 0;");
            return true;
        }
    }

    /**
     * Returns false when a step throws SQLException, and the transaction is then rolled back. Any
     * other runtime exception still rolls back in finally, but it propagates instead of returning.
     */
    public static boolean upgrade(SQLiteDatabase db, int oldV, int newV) {
        boolean result = true;
        // One transaction wraps every step, so a version-1 database ends up either fully upgraded
        // or unchanged.
        db.beginTransaction();
        try {
            // Only oldV 1 has changes. For example, oldV 2 commits an empty transaction and
            // returns true.
            if (oldV == 1) {
                // The rebuilt tables link to each other only through plain id columns (roleid,
                // actionsetid, actionid), with no foreign keys, so SQLite does not enforce the
                // order of these calls.
                CommonTableUpgrade.addV2Column(db);
                CloudControlConfigTable.insertExtraRows(db);
                DisplayStatusTable.recreate(db);
                ActionSetTable.recreate(db);
                ActionTable.recreate(db);
                DisplayTaskTable.insertSeedData(db);
                ActionWordingTable.recreate(db);
            }

            // Reached only if every step ran without throwing; this is what lets endTransaction
            // commit.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            result = false;
        } finally {
            // Commits if marked successful, otherwise rolls back every statement since
            // beginTransaction.
            db.endTransaction();


        }
        return result;
    }

    /**
     * _id is the primary key; taskid is only NOT NULL. The seed rows run right after the CREATE,
     * outside any transaction here.
     */
    public static void createTaskConfig(final SQLiteDatabase db) {
        String create = "create table TaskConfig (" +
                TaskConfigTable._ID + " INTEGER PRIMARY KEY NOT NULL," +
                "taskid" + " INTEGER " + " NOT NULL," +
                "tasktype" + " INTEGER" + " NOT NULL," +
                "taskattribute" + " INTEGER" + " NOT NULL," +
                "switch_" + " INTEGER" + " NOT NULL," +
                "frequency" + " INTEGER" + " NOT NULL," +
                "lastExectime" + " INTEGER" + " NOT NULL," +
                "lastReporttime" + " INTEGER" + " NOT NULL," +
                "params" + " INTEGER" + " NOT NULL," +
                "version_" + " INTEGER" + " NOT NULL," +
                "md5" + " TEXT" + " NOT NULL," +
                "path" + " TEXT" + " NOT NULL," +
                "cleanStrategy" + " TEXT" + " NOT NULL" +
                ");";

        db.execSQL(create);

        // Each statement runs on its own; if one fails, the table and the earlier rows stay in
        // place.
        for (int i = 0; i < TaskConfigTable.seedSql.length; ++i) {
            db.execSQL(TaskConfigTable.seedSql[i]);
        }
    }

    public static void createDisplayStatus(final SQLiteDatabase db) {

        // Unlike the _id tables, statusid itself is the primary key, so the seed ids are the row
        // keys.
        String create = "create table DisplayStatus (" +
                "statusid" + " INTEGER PRIMARY KEY NOT NULL," +
                "name" + " TEXT" + " NOT NULL," +
                "strategy" + " TEXT" + " NOT NULL," +
                "priority" + " INTEGER" + " NOT NULL," +
                "interval" + " TEXT" + " NOT NULL," +
                "limittimes" + " INTEGER" + " NOT NULL," +
                "continued" + " TEXT" + " NOT NULL," +
                "finish" + " TEXT" + " NOT NULL," +
                "models" + " TEXT" + " NOT NULL," +
                "containtask" + " TEXT" + " NOT NULL" +
                ");";

        db.execSQL(create);

        for (int i = 0; i < DisplayStatusTable.seedSql.length; ++i) {
            db.execSQL(DisplayStatusTable.seedSql[i]);
        }
    }

    /**
     * Seeds only from seedSql; the weather rows in DisplayTaskTable.insertSeedData are added
     * separately.
     */
    public static void createDisplayTask(final SQLiteDatabase db) {
        String create = "create table DisplayTask (" +
                DisplayTaskTable._ID + " INTEGER PRIMARY KEY NOT NULL," +
                "taskid" + " INTEGER" + " NOT NULL," +
                "name" + " TEXT" + " NOT NULL," +
                "type" + " TEXT" + " NOT NULL," +
                "worth" + " INTEGER" + " NOT NULL," +
                "steps" + " TEXT" + " NOT NULL," +
                "extra" + " TEXT" + " NOT NULL," +
                "models" + " TEXT" + " NOT NULL," +
                "describe" + " TEXT" + " NOT NULL," +
                "warning" + " TEXT" + " NOT NULL," +
                "progress" + " INTEGER" + " NOT NULL," +
                "updatetime" + " INTEGER" + " NOT NULL," +

                "status" + " INTEGER" + " NOT NULL" +
                ");";
        db.execSQL(create);

        for (int i = 0; i < DisplayTaskTable.seedSql.length; ++i) {
            db.execSQL(DisplayTaskTable.seedSql[i]);
        }
    }

    public static void createCloudControlConfig(final SQLiteDatabase db) {
        // The table name is spelled CloudControlCongfig here and in every seed statement, so both
        // must change together.
        String create = "create table  CloudControlCongfig (" +
                CloudControlConfigTable._ID + " INTEGER PRIMARY KEY NOT NULL," +
                "cmdid" + " TEXT UNIQUE" + " NOT NULL," +
                "version" + " INTEGER  " + " NOT NULL" +
                ");";

        db.execSQL(create);
        for (int i = 0; i < CloudControlConfigTable.seedSql.length; ++i) {
            db.execSQL(CloudControlConfigTable.seedSql[i]);
        }
    }

    public static void createRole(final SQLiteDatabase db) {
        // Role keys rows on _id, with id as an ordinary NOT NULL column.
        String create = "create table Role (" +
                RoleTable._ID + " INTEGER PRIMARY KEY NOT NULL," +
                "id" + " INTEGER" + " NOT NULL," +
                "name" + " TEXT" + " NOT NULL," +
                "price" + " INTEGER" + " NOT NULL," +
                "description" + " TEXT" + " NOT NULL" +
                ");";

        db.execSQL(create);

        for (int i = 0; i < RoleTable.seedSql.length; ++i) {
            db.execSQL(RoleTable.seedSql[i]);
        }
    }

    public static void createActionSet(final SQLiteDatabase db) {
        // popups is the only column without NOT NULL, so it may hold SQL NULL.
        String create = "create table ActionSet (" +
                "id" + " INTEGER PRIMARY KEY NOT NULL," +
                "name" + " TEXT" + " NOT NULL," +
                "price" + " INTEGER" + " NOT NULL," +
                "roleid" + " INTEGER" + " NOT NULL," +
                "iconname" + " TEXT" + " NOT NULL," +
                "description" + " TEXT" + " NOT NULL," +
                "popups" + " TEXT" +
                ");";

        db.execSQL(create);

        for (int i = 0; i < ActionSetTable.seedSql.length; ++i) {
            db.execSQL(ActionSetTable.seedSql[i]);
        }
    }

    public static void createAction(final SQLiteDatabase db) {
        // actionsetid holds an ActionSet id by convention only; no foreign key is declared.
        String create = "create table Action (" +
                "id" + " INTEGER PRIMARY KEY NOT NULL," +
                "name" + " TEXT" + " NOT NULL," +
                "actionsetid" + " INTEGER" + " NOT NULL," +
                "animname" + " TEXT" + " NOT NULL," +
                "animframe" + " INTEGER" + " NOT NULL," +
                "repeat" + " INTEGER" + " NOT NULL" +
                ");";

        db.execSQL(create);

        for (int i = 0; i < ActionTable.seedSql.length; ++i) {
            db.execSQL(ActionTable.seedSql[i]);
        }
    }


    public static void createActionWording(final SQLiteDatabase db) {
        // id is the primary key, so the later weather inserts overwrite any main seed row with the
        // same id.
        String create = "create table ActionWording (" +
                "id" + " INTEGER PRIMARY KEY NOT NULL," +
                "block" + " TEXT" + " NOT NULL," +
                "actionid" + " INTEGER" + " NOT NULL," +
                "type" + " INTEGER" + " NOT NULL" +
                ");";

        // The CREATE runs before the transaction starts, so on its own a failed seed still leaves
        // an empty ActionWording table behind.
        db.execSQL(create);

        // Inside upgrade this transaction nests in the outer one. Android rolls the whole outer
        // transaction back if a nested one ends without being marked successful.
        db.beginTransaction();
        try {
            for (String insertSql : ActionWordingTable.seedSql) {
                db.execSQL(insertSql);
            }
            for (String sql : ActionWordingSeed.weatherActionWordingSql) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The failure is swallowed: finally still ends the transaction, rolling back all
            // inserts, and the caller gets no signal.
            return;
        } finally {
            db.endTransaction();
        }

    }


}
