package com.baidu.bair.impl.svc.localchange;

/**
 * 单个数据变化的监听器，由{@link LocalChangeManager#registerListener}按key前缀注册，
 * 数据变化广播到达时由{@link LocalChangeReceiver}回调
 */
public interface LocalChangeListener {
    /**
     * 数据变化通知
     * @param key 变化数据的key值
     * @param value 当前值
     */
    void onChange(String key, String value);
}
