package com.baidu.bair.impl.svc.localchange;

import java.util.Map;

/**
 * 配置更新的监听器，一次收到一组配置项（key对应CloudControlResult.CloudItem）
 */
public interface ConfigListener {
    /**
     * 配置更新通知
     * @param items key到配置项的映射
     */
    void onConfigUpdated(Map items);
}
