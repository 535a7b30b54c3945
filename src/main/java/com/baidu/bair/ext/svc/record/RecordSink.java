/*
 * Accepts JsonRecord submissions, with or without an explicit type, plus a Filter.
 */
package com.baidu.bair.ext.svc.record;

public interface RecordSink {
    
    boolean submit(JsonRecord record);

    void submitTyped(JsonRecord record, int type);

    void setFilter(Filter filter);

}
