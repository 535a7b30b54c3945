/*
 * Lifecycle-managed monitor that accepts and dispatches LevelListener instances and reports a
 * priority.
 */
package com.baidu.bair.ext.svc.monitor;

import com.baidu.bair.ext.svc.ServiceLifecycle;

public interface Monitor extends ServiceLifecycle {
    
    boolean accept(LevelListener listener);
    
    int getPriority();
    
    boolean dispatch(LevelListener listener);
}
