package com.baidu.bair.impl.svc.qualitycache;

/**
 * 合并管理器接口，对外提供合并相关的功能接口
 */
public abstract interface Merger
{
    /**
     * @param src 目标记录
     * @param dest 待传入的记录
     * @return 是否找到目标的标识，若找到，则返回相应的合并结果
     */
    public abstract boolean merge(Dispatcher.Record src, Dispatcher.Record dest);
}
