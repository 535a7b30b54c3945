/*
 * Counts events in three levels, index → recordIndex → statType, then on flush packs each index's
 * counts into one MergeRecord and hands it to the shared Dispatcher. flush zeroes the counters but
 * keeps the map entries, so each flush dispatches one record for every index seen so far.
 */
package com.baidu.bair.impl.svc.qualitycache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 集合统计
 */
public final class StatAggregator
{
    public int typeId;
    Merger listener;
    public Map groups;

    public StatAggregator(int i, Merger merger)
    {
        typeId = i;
        listener = merger;
        groups = new HashMap();
    }

    /**
     * 集合统计
     * @param index 索引值
     * @param recordIndex 所在的记录index
     * @param statType 记录中具体的统计类型id
     */
    public final void increment(int index, int recordIndex, int statType)
    {
        // Negative recordIndex or statType is ignored here; add itself does not check.
        if (recordIndex >= 0 && statType >= 0)
        {
            add(index, recordIndex, statType, 1L);
        }
    }

    /**
     * 集合统计
     * @param index 索引值
     * @param recordIndex 所在的记录index
     * @param statType 记录中具体的统计类型id
     * @param amount 记录的个数
     */
    public final void add(int index, int recordIndex, int statType, long amount)
    {
        synchronized (this)
        {
            Counter counter = null;
            Group group = null;
            // Missing levels are created on first use, so a first add sets its counter to amount.
            Block block = (Block)groups.get(Integer.valueOf(index));
            if (block == null)
            {
                block = new Block(index);
                groups.put(Integer.valueOf(index), block);
            }
            group = (Group)block.items.get(Integer.valueOf(recordIndex));
            if (group == null)
            {
                group = new Group();
                group.code = recordIndex;
                block.items.put(Integer.valueOf(recordIndex), group);
            }
            counter = (Counter)group.counters.get(Integer.valueOf(statType));
            if (counter == null)
            {
                counter = new Counter(amount);
                group.counters.put(Integer.valueOf(statType), counter);
            } else
            {
                counter.count += amount;
            }
        }
    }

    /**
     * 将累计的计数按索引值打包为记录并分发，同时将计数清零
     */
    public final void flush()
    {
        synchronized (this)
        {
            for (Iterator iterator1 = groups.keySet().iterator(); iterator1.hasNext();)
            {
                Integer id = (Integer)iterator1.next();
                Block block = (Block)groups.get(id);
                Iterator iterator = block.items.keySet().iterator();
                // The values map built here becomes the dispatched record's values, so it is fresh
                // for each index.
                HashMap hashmap = new HashMap();
                while (iterator.hasNext())
                {
                    Group group = (Group)block.items.get(iterator.next());
                    for (Iterator iterator2 = group.counters.keySet().iterator(); iterator2.hasNext();)
                    {
                        int i = ((Integer)iterator2.next()).intValue();
                        Counter counter = (Counter) group.counters.get(Integer.valueOf(i));
                        int j = group.code;
                        // The record key is statType plus recordIndex; for example recordIndex 100
                        // and statType 3 give key 103.
                        hashmap.put(Integer.valueOf(i + j), String.valueOf(counter.count));
                        // Counters are zeroed, not removed, so a later flush sends "0" for them.
                        counter.count = 0L;
                    }

                }

                int recordId = typeId;
                // Example: typeId 5 and index 3 give 0x80050003; an index of 0 or less uses typeId
                // unchanged.
                if (id.intValue() > 0)
                {
                    // high bit set, type id in bits 16-30, index value in the low 16 bits
                    recordId = id.intValue() & 0xffff | ((typeId & 0x7fff) << 16 | 0x80000000);
                }
                Dispatcher.Record record = new MergeRecord(this, recordId);
                record.values = hashmap;
                // If no listener is set yet, the Dispatcher queues the record.
                Dispatcher.Holder.get().dispatch(record);
            }
        }
    }

    public final class Block
    {
        public int key;
        public Map items;

        public Block(int i)
        {
            key = i;
            items = new HashMap();
        }
    }

    public static final class Group
    {
        public int code;
        public HashMap counters;

        public Group()
        {
            counters = new HashMap();
        }
    }

    private static final class Counter
    {
        public long count;

        public Counter(long l)
        {
            count = l;
        }
    }
}
