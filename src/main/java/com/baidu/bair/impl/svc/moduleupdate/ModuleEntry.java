package com.baidu.bair.impl.svc.moduleupdate;

/**
 * One module named in a module update answer (an element of "h[].c[]"), with the result of
 * fetching it.
 */
final class ModuleEntry {
    int version;
    /** "f"; the key of the module map. */
    int moduleId;
    String name;
    /** "v" */
    String id;
    /** "sz" */
    int size;
    /** "ut" */
    int category;
    /** "h" */
    String md5;
    /** "t", decoded */
    String desc;
    /** "u", url-decoded */
    String url;
    /** "nt" */
    int group;
    /** "et" */
    int transaction;
    /** "d": 1 a file, 2 data kept in memory. */
    int dataType;

    String filePath;
    byte[] data;
    /** 1 fetched, 2 failed, 3 cancelled. */
    int status;
    String message;

    ModuleEntry(int version, int moduleId, String name, String id, int size, int category,
            String md5, String desc, String url, int group, int transaction, int dataType) {
        this.version = version;
        this.moduleId = moduleId;
        this.name = name;
        this.id = id;
        this.size = size;
        this.category = category;
        this.md5 = md5;
        this.desc = desc;
        this.url = url;
        this.group = group;
        this.transaction = transaction;
        this.dataType = dataType;
    }

    void setResult(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
