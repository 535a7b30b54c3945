/*
 * Merges two records by adding, for every key both hold, the incoming value to the target's value.
 */
package com.baidu.bair.impl.svc.qualitycache;

import java.util.Iterator;

/**
 * 求和管理器
 */
public final class SumMerger
    implements Merger
{
    /**
     * 求和的实现，对两条记录中共有的key，将传入记录的值累加到目标记录上
     * @param src 目标记录
     * @param dest 待传入的记录
     * @return 始终返回true
     */
    @Override
    public final boolean merge(Dispatcher.Record src, Dispatcher.Record dest)
    {
        for (Iterator iterator = dest.values.keySet().iterator(); iterator.hasNext();)
        {
            Integer key = (Integer)iterator.next();
            String s = (String)src.values.get(key);
            // Keys only in dest are not copied. Example: src {1:"5"}, dest {1:"3",2:"7"} leaves
            // src {1:"8"}.
            if (s != null)
            {
                String sum = String.valueOf(Long.valueOf(s).longValue()
                        + Long.valueOf((String)dest.values.get(key)).longValue());
                src.values.put(key, sum);
            }
        }

        return true;
    }
}
