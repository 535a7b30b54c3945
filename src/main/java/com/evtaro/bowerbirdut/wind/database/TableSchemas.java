/*
 * Describes the provider tables that the database screens show. Each TableDefinition holds a
 * display name, a content URI built from the provider base URI plus "/" and the name, and an
 * ordered column list. The private constructor registers ten definitions in a fixed order, and
 * getInstance returns a new instance on each call, so callers that index into tables rely on that
 * order staying the same. TABLE_NAMES is a separate lookup from task id to a task label.
 */
package com.evtaro.bowerbirdut.wind.database;

import java.util.ArrayList;
import java.util.List;

public final class TableSchemas {
    private static String baseUri = "content://com.evtaro.bowerbird.provider";
    public static final String[] TABLE_NAMES = new String[]{"BATTERY", "MOMORY", "SD_CARD", "DEVICE_BASE", "FILE_TYPE", "APP_BASE", "APP_RAM", "APP_SPACE", "BATTERY_DAYS"};
    /**
     * A definition's list position is the table index used by the pager, the name list and the
     * "tableID" fragment argument.
     */
    public List tables = new ArrayList();

    // Task ids are 1-based.
    public static String getTableName(int taskId) {
        // Task id 1 maps to "BATTERY", 8 to "APP_SPACE" and 9 (the charge monitor) to "BATTERY_DAYS".
        return TABLE_NAMES[taskId - 1];
    }

    /**
     * As a non-static inner class, a definition can only be made through a TableSchemas instance,
     * as the constructor does.
     */
    public final class TableDefinition {
        String name;
        String uri;
        List columns;
        private String suffix = "";

        public TableDefinition() {
            this.uri = TableSchemas.baseUri + this.suffix;
        }

        public final TableSchemas.TableDefinition named(String tableName) {
            this.name = tableName;
            this.suffix = "/" + tableName;
            // The URI is rebuilt rather than appended, so calling named twice keeps only the last
            // name; "AppRam" gives the base URI plus "/AppRam".
            this.uri = TableSchemas.baseUri + this.suffix;
            return this;
        }

        public final TableSchemas.TableDefinition withColumns(String ... columnNames) {
            // Columns accumulate: repeated withColumns calls append to the list, and duplicates
            // are kept.
            if(this.columns == null) {
                this.columns = new ArrayList();
            }

            String[] names = columnNames;
            int count = columnNames.length;

            for(int index = 0; index < count; ++index) {
                String column = names[index];
                this.columns.add(column);
            }

            return this;
        }
    }

    private TableSchemas() {
        this.tables.add((new TableSchemas.TableDefinition()).named("BatteryTask").withColumns(new String[]{"status", "health", "level", "scale", "plugged", "voltage", "temperature", "technology", "SampleTime", "firstUseTime", "endurance"}));
        this.tables.add((new TableSchemas.TableDefinition()).named("AppRam").withColumns(new String[]{"package", "procname", "used", "SampleTime", "DataSource"}));
        this.tables.add((new TableSchemas.TableDefinition()).named("AppBase").withColumns(new String[]{"label", "package", "version", "sign", "permission", "uid", "SampleTime", "DataSource"}));
        this.tables.add((new TableSchemas.TableDefinition()).named("AppSpace").withColumns(new String[]{"code", "data", "cache", "SampleTime", "DataSource"}));
        this.tables.add((new TableSchemas.TableDefinition()).named("DeviceBase").withColumns(new String[]{"mandate", "version", "cpucount", "cpuoncount", "uptime", "SampleTime", "DataSource"}));
        this.tables.add((new TableSchemas.TableDefinition()).named("FileType").withColumns(new String[]{"type", "count", "size", "SampleTime", "DataSource"}));
        this.tables.add((new TableSchemas.TableDefinition()).named("Memory").withColumns(new String[]{"total", "avail", "SampleTime", "DataSource"}));
        this.tables.add((new TableSchemas.TableDefinition()).named("SDCard").withColumns(new String[]{"sdindex", "total", "avail", "SampleTime", "DataSource"}));
        // The two config tables have no SampleTime column, and TableFragment checks these names to
        // hide its statistics.
        this.tables.add(new TableSchemas.TableDefinition().named("GlobalConfig").withColumns(new String[]{"softversion", "globalid", "switch_", "cleanstrategy", "cloudVersion", "backStep", "frequencyGlobal"}));
        this.tables.add(new TableSchemas.TableDefinition().named("TaskConfig").withColumns(new String[]{"taskid", "tasktype", "taskattribute", "switch_", "frequency", "lastExectime", "lastReporttime", "params", "version_", "md5", "path", "cleanStrategy"}));
    }

    public static TableSchemas getInstance() {
        return new TableSchemas();
    }
}
