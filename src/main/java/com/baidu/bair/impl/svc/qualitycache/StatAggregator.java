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
     * @param i 索引值
     * @param one 所在的记录index
     * @param two 记录中具体的统计类型id
     */
    public final void increment(int i, int one, int two)
    {
        // Negative record indexes or type ids are ignored.
        if (one >= 0 && two >= 0)
        {
            add(i, one, two, 1L);
        }
    }

    /**
     * 集合统计
     * @param i 索引值
     * @param one 所在的记录index
     * @param two 记录中具体的统计类型id
     * @param three 记录的个数
     */
    public final void add(int i, int one, int two, long three)
    {
        synchronized (this)
        {
            Counter counter = null;
            Group group = null;
            Block block = (Block)groups.get(Integer.valueOf(i));
            if (block == null)
            {
                block = new Block(i);
                groups.put(Integer.valueOf(i), block);
            }
            group = (Group)block.items.get(Integer.valueOf(one));
            if (group == null)
            {
                group = new Group();
                group.code = one;
                block.items.put(Integer.valueOf(one), group);
            }
            counter = (Counter)group.counters.get(Integer.valueOf(two));
            if (counter == null)
            {
                counter = new Counter(three);
                group.counters.put(Integer.valueOf(two), counter);
            } else
            {
                counter.count += three;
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
                HashMap hashmap = new HashMap();
                while (iterator.hasNext())
                {
                    Group group = (Group)block.items.get(iterator.next());
                    for (Iterator iterator2 = group.counters.keySet().iterator(); iterator2.hasNext();)
                    {
                        int i = ((Integer)iterator2.next()).intValue();
                        Counter counter = (Counter) group.counters.get(Integer.valueOf(i));
                        int j = group.code;
                        // The entry key is type id plus record index, so different pairs with the
                        // same sum overwrite one another.
                        hashmap.put(Integer.valueOf(i + j), String.valueOf(counter.count));
                        // Counters are zeroed but kept, so later flushes dispatch zeros for them.
                        counter.count = 0L;
                    }

                }

                int recordId = typeId;
                // Index 0 and negatives use the plain type id; otherwise, with type 3 and index 5,
                // the id is 0x80030005.
                if (id.intValue() > 0)
                {
                    // high bit set, type id in bits 16-30, index value in the low 16 bits
                    recordId = id.intValue() & 0xffff | ((typeId & 0x7fff) << 16 | 0x80000000);
                }
                Dispatcher.Record record = new MergeRecord(this, recordId);
                record.values = hashmap;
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
