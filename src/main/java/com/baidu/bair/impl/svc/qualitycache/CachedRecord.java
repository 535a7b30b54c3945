/*
 * A record that FileCache builds when reading a stored entry back from its file.
 */
package com.baidu.bair.impl.svc.qualitycache;

/**
 * 缓存的记录
 */
final class CachedRecord
    extends Dispatcher.Record
{
    final FileCache owner;

    CachedRecord(FileCache filecache, int start, int end)
    {
        super(start, end);
        owner = filecache;
    }

    /**
     * 用于与输入的记录进行匹配，并且同时做修正
     * @param record 待修正的记录
     * @return 是否找到目标的标识
     */
    @Override
    public final boolean matches(Dispatcher.Record record)
    {
        // Never matches, so a read-back record merges nothing.
        return false;
    }
}
