/*
 * Fixed catalogue of the eight tasks the test screen can run. The constructor fills definitions in
 * a set order and gives each one an index equal to its list position. That order ties together the
 * task name rows, the TaskFragment arguments and the taskAdapters entries. Each definition's type
 * and taskId are sent to the service as intent extras, and its columns name the ContentValues keys
 * that TaskAdapter shows, in display order. Every new TaskRegistry builds its own list with equal
 * contents.
 */
package com.evtaro.bowerbirdut.wind.task;

import java.util.ArrayList;
import java.util.List;

public final class TaskRegistry {

    /**
     * An inner, non-static class, so it can only be created through a TaskRegistry instance, as
     * the constructor does.
     */
    public final class TaskDefinition {
        public String name;
        public int type;
        public int taskId;
        List columns = new ArrayList();
        public int index;

        /**
         * Appends to any existing columns and returns this, so calls chain; calls with "a" and
         * then "b" leave [a, b].
         */
        public final TaskDefinition withColumns(String... columns) {

            for (String column : columns) {
                this.columns.add(column);
            }
            return this;
        }
    }
    public List definitions = new ArrayList();

    public TaskRegistry() {
        // Local alias of the field; the adds below go to the same list.
        List definitions = this.definitions;
        TaskDefinition definition;

        definition = new TaskDefinition();
        definition.name = "APP_BASE";
        definition.type = 3;
        definition.taskId = 6;
        definition = definition.withColumns("label", "package", "version", "sign", "uid", "permission");
        // Each index is set by hand to the position the following add gives it; BATTERY, at 7, is
        // the last.
        definition.index = 0;
        definitions.add(definition);

        definition = new TaskDefinition();
        definition.name = "MEMORY";
        definition.type = 3;
        definition.taskId = 2;
        definition = definition.withColumns("total", "avail");
        definition.index = 1;
        definitions.add(definition);

        definition = new TaskDefinition();
        definition.name = "FILE_TYPE";
        definition.type = 3;
        definition.taskId = 5;
        definition = definition.withColumns("type", "count", "size");
        definition.index = 2;
        definitions.add(definition);

        definition = new TaskDefinition();
        definition.name = "SD_CARD";
        definition.type = 3;
        definition.taskId = 3;
        definition = definition.withColumns("sdindex", "total", "avail");
        definition.index = 3;
        definitions.add(definition);

        definition = new TaskDefinition();
        definition.name = "APP_RAM";
        definition.type = 3;
        definition.taskId = 7;
        definition = definition.withColumns("package", "procname", "used");
        definition.index = 4;
        definitions.add(definition);

        definition = new TaskDefinition();
        definition.name = "DEVICE_BASE";
        definition.type = 3;
        definition.taskId = 4;
        definition = definition.withColumns("model", "mandate", "version", "cpucount", "cpuoncount", "uptime");
        definition.index = 5;
        definitions.add(definition);

        definition = new TaskDefinition();
        definition.name = "APP_SPACE";
        definition.type = 3;
        definition.taskId = 8;
        definition = definition.withColumns("package", "code", "data", "cache");
        definition.index = 6;
        definitions.add(definition);

        definition = new TaskDefinition();
        definition.name = "BATTERY";
        definition.type = 3;
        definition.taskId = 1;
        // The widest definition: ten columns, so each of its table rows spans ten 300 pixel cells.
        definition = definition.withColumns("status", "health", "level", "scale", "plugged", "voltage", "temperature", "technology", "firstUseTime", "endurance");
        definition.index = 7;
        definitions.add(definition);
    }
}
