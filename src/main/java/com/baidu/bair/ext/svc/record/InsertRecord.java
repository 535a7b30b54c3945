/*
 * JsonRecord fixed to type 100. Its helpers write a tag as a decimal string, and an ins_rec value
 * of "0", into the record's entry.
 */
package com.baidu.bair.ext.svc.record;

public final class InsertRecord extends JsonRecord {

    private static int defaultType = 100;

    private static String tagKey = "tag";

    private static String insRecKey = "ins_rec";

    public InsertRecord() {
        super(defaultType);
    }

    public final void setTag(final int tag) {
        putRaw(tagKey, String.valueOf(tag));
    }

    public final void markInserted() {
        putRaw(insRecKey, "0");
    }
}
