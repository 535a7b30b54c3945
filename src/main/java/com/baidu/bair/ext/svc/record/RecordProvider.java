/*
 * Lifecycle-managed service that creates a RecordSink for an AppInfo.
 */
package com.baidu.bair.ext.svc.record;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.ServiceLifecycle;

public interface RecordProvider extends ServiceLifecycle {
    
    RecordSink createSink(AppInfo appInfo);
    
}
