/*
 * Callback that receives an integer level through onChanged.
 */
package com.baidu.bair.ext.svc.monitor;

public interface LevelListener {
    
    void onChanged(int level);
}
