/*
 * Lifecycle-managed store that loads RequestBuilder requests and checks whether filenames exist.
 */
package com.baidu.bair.ext.svc.store;

import com.baidu.bair.ext.svc.ServiceLifecycle;

public interface Store extends ServiceLifecycle {
    
    String load(RequestBuilder request);
    
    boolean exists(String filename);
}
