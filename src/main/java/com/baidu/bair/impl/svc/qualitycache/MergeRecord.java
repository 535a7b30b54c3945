/*
 * A record that StatAggregator dispatches, which merges into a stored record with the same start
 * through the aggregator's Merger.
 */
package com.baidu.bair.impl.svc.qualitycache;

/**
 * 合并记录
 */
final class MergeRecord
    extends Dispatcher.Record
{
    final StatAggregator owner;

    MergeRecord(StatAggregator statAggregator, int typeId)
    {
        // start carries the record id; end is always 2.
        super(typeId, 2);
        owner = statAggregator;
    }

    /**
     * 用于与输入的记录进行匹配，并且同时做修正
     * @param record 待修正的记录
     * @return 是否找到目标的标识
     */
    @Override
    public final boolean matches(Dispatcher.Record record)
    {
        // This record is the merge target, so the other record's values are folded into this one.
        return record != null && start == record.start ? owner.listener.merge(this, record) : false;
    }
}
