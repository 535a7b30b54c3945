/*
 * Builds a fixed catalogue of eight device-info categories in the constructor. Each category has
 * an id, a name, a kind, a sort order and the list of field keys it covers. The list is filled in
 * id order from 1 to 8, and sortOrder gives a separate ordering from 0 to 7.
 */
package com.evtaro.desktoppet.data2;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of device info.
 */
public final class DeviceInfoCategories {
    /**
     * Filled in id order, not by sortOrder.
     */
    public List categories = new ArrayList();

    /**
     * A single Category of device info entity.
     */
    public final class Category {
        public int id;

        public String name;

        /**
         * Private, and filled only through addKeys; duplicate keys are kept.
         */
        private List keys = new ArrayList();

        public int sortOrder;

        /**
         * Every category built here uses kind 3.
         */
        public int kind;

        /**
         * Appends the keys in the order given and returns this, so calls can be chained during
         * setup.
         */
        public final Category addKeys(String... anotherKeys) {
            for (String k : anotherKeys) {
                keys.add(k);
            }
            return this;
        }
    }

    public DeviceInfoCategories() {
        Category battery = new Category();
        battery.name = "BATTERY";
        battery.kind = 3;
        battery.id = 1;
        battery.addKeys("status", "health", "level", "scale", "plugged", "voltage", "temperature", "technology", "firstUseTime", "endurance");
        battery.sortOrder = 7;
        categories.add(battery);

        Category memory = new Category();
        memory.name = "MEMORY";
        memory.kind = 3;
        memory.id = 2;
        memory.addKeys("total", "avail");
        memory.sortOrder = 1;
        categories.add(memory);

        Category sdCard = new Category();
        sdCard.name = "SD_CARD";
        sdCard.kind = 3;
        sdCard.id = 3;
        // The same key names, such as total and avail, appear in more than one category, so a key
        // only has meaning together with its category.
        sdCard.addKeys("sdindex", "total", "avail");
        sdCard.sortOrder = 3;
        categories.add(sdCard);

        Category deviceBase = new Category();
        deviceBase.name = "DEVICE_BASE";
        deviceBase.kind = 3;
        deviceBase.id = 4;
        deviceBase.addKeys("model", "mandate", "version", "cpucount", "cpuoncount", "uptime");
        deviceBase.sortOrder = 5;
        categories.add(deviceBase);

        Category fileType = new Category();
        fileType.name = "FILE_TYPE";
        fileType.kind = 3;
        fileType.id = 5;
        fileType.addKeys("type", "count", "size");
        fileType.sortOrder = 2;
        categories.add(fileType);

        Category appBase = new Category();
        appBase.name = "APP_BASE";
        appBase.kind = 3;
        appBase.id = 6;
        appBase.addKeys("label", "package", "version", "sign", "uid", "permission");
        // APP_BASE has sortOrder 0, so it comes first when the list is ordered by sortOrder, and
        // BATTERY with 7 comes last.
        appBase.sortOrder = 0;
        categories.add(appBase);

        Category appRam = new Category();
        appRam.name = "APP_RAM";
        appRam.kind = 3;
        appRam.id = 7;
        appRam.addKeys("package", "procname", "used");
        appRam.sortOrder = 4;
        categories.add(appRam);

        Category appSpace = new Category();
        appSpace.name = "APP_SPACE";
        appSpace.kind = 3;
        appSpace.id = 8;
        appSpace.addKeys("package", "code", "data", "cache");
        appSpace.sortOrder = 6;
        categories.add(appSpace);
    }

}
