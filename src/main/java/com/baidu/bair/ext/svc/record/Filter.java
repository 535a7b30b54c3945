/*
 * Predicate on an integer type, installed on a RecordSink through setFilter.
 */
package com.baidu.bair.ext.svc.record;

public interface Filter {
    
    boolean isAllowed(int type);
}
