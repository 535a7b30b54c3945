/*
 * Holds one shared Dispatcher that passes records to a single Listener, keeping every record in a
 * queue until a listener is set.
 */
package com.baidu.bair.impl.svc.qualitycache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于记录的转发
 */
public final class Dispatcher {
    /** 监听接口 */
    private Listener sink = null;
    /** 尚未设置监听接口时待转发的记录 */
    private List pending = new LinkedList();

    /**
     * 默认构造函数
     */
    private Dispatcher() {
    }

    /**
     * 持有单例实例
     */
    public static final class Holder {
        /**
         * Built when Holder is first touched; all callers share it.
         */
        private static final Dispatcher instance = new Dispatcher();

        public static Dispatcher get() {
            return instance;
        }
    }

    /**
     * 设置监听接口
     * @param listener 监听接口
     */
    public final synchronized void setListener(Listener listener) {
        // Setting null makes later records queue again.
        sink = listener;
    }

    /**
     * 如果尚未设置监听接口，则添加到待转发队列中；否则先转发队列中的记录，再转发该记录。
     * @param record 记录
     */
    public final synchronized void dispatch(Record record) {
        // Queued records go out first and in arrival order, so the listener sees records in
        // dispatch order. Callbacks run while this monitor is held.
        if (sink != null) {
            Iterator iter = pending.iterator();
            while (iter.hasNext()) {
                sink.onRecord((Record)iter.next());
            }
            pending.clear();

            sink.onRecord(record);
            return;
        }
        // Without a listener, records build up here with no limit.
        pending.add(record);
    }

    public static interface Listener {
        /**
         * 处理一条记录
         * @param record 记录
         */
        public abstract void onRecord(Record record);
    }

    /**
     * 抽象类，封装记录。
     */
    public abstract static class Record {
        /** 起始点 */
        public int start;
        /** 结束点 */
        public int end;
        /** 存放所有的值 */
        public HashMap values;

        public Record(int start, int end) {
            values = new HashMap();
            this.start = start;
            this.end = end;
        }

        /**
         * 用于与输入的记录进行匹配，并且同时做修正
         * @param record 待修正的记录
         * @return 是否找到目标的标识
         */
        public abstract boolean matches(Record record);
    }
}
