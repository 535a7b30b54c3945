package com.baidu.bair.impl.svc.knrlspace.httpnetwork.scheduler;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests and connections of one host ("protocol://host:port"): tasks waiting for a
 * connection, tasks running, and the connections opened to the host so far.
 */
final class HostBucket {
    ConcurrentHashMap waitMap = new ConcurrentHashMap();
    ConcurrentHashMap runningMap = new ConcurrentHashMap();
    int connectionCount;
    LinkedList connections = new LinkedList();

    HostBucket(String hostKey) {
    }

    static void putTask(Map map, String tag, HttpRequestTask task) {
        map.put(tag, task);
    }

    void addWaiting(String tag, HttpRequestTask task) {
        putTask(waitMap, tag, task);
    }

    HttpRequestTask removeWaiting(String tag) {
        return (HttpRequestTask) waitMap.remove(tag);
    }

    HttpRequestTask removeRunning(String tag) {
        return (HttpRequestTask) runningMap.remove(tag);
    }
}
