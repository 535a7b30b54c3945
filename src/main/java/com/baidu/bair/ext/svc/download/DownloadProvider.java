/*
 * Lifecycle-managed service that creates a DownloadClient for an AppInfo.
 */
package com.baidu.bair.ext.svc.download;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.ServiceLifecycle;

public interface DownloadProvider extends ServiceLifecycle {
    
    DownloadClient createClient(AppInfo appInfo);
}
