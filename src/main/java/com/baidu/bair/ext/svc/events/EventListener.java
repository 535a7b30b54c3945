/*
 * Lifecycle-managed listener that receives key/value set and delete notifications.
 */
package com.baidu.bair.ext.svc.events;

import com.baidu.bair.ext.svc.ServiceLifecycle;

public interface EventListener extends ServiceLifecycle {
    
    void onSet(String key, String value);
    
    void onDelete(String key, String value);
}
