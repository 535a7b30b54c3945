/*
 * Lifecycle-managed service that creates a CloudRequester for an AppInfo.
 */
package com.baidu.bair.ext.svc.cloud;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.ServiceLifecycle;

public interface CloudControl extends ServiceLifecycle {

    CloudRequester createCloudRequester(AppInfo appInfo);
}
