/*
 * Holds one caller's download: its config, the StorageEntry that callbacks receive, its listener
 * and the flags CallbackTask reads. Status, listener and the stopped flag are read and written
 * under the object's own monitor. CallbackTask holds that same lock while it calls the listener.
 */
package com.baidu.bair.impl.svc.knrlspace.task;

import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * request entity
 */
public final class DownloadRequest {

    /**
     * 下载存储配置信息
     */
    public StorageConfig config;
    /**
     * Separate from info.tag: a scheduler writes its task id here to link the request to that
     * task.
     */
    String tag;
    /**
     * Set once onStart has gone out, under this object's lock.
     */
    boolean callbackSent;
    boolean stopped;
    /**
     * Its future is cancelled by CallbackTask on a final status, so it must be set before such a
     * status is dispatched.
     */
    CancelTask timer;
    /**
     * Retries spent so far; after a failure it is compared against config.retryCount.
     */
    AtomicInteger retryCount;
    public StorageEntry info = new StorageEntry();
    private StorageListener callback;

    /**
     * config must be non-null; info.tag is copied from config.tag and createTime is stamped here.
     */
    public DownloadRequest(String url, String path, StorageConfig config, StorageListener callback) {
        this.info.type = config.type;
        this.config = config;
        setTag(config.tag);
        this.info.url = url;
        this.info.path = path;
        this.info.createTime = System.currentTimeMillis();
        setCallback(callback);
        this.callbackSent = false;
        this.stopped = false;
        this.retryCount = new AtomicInteger(0);
    }

    /**
     * set request status
     *
     * @param status status
     */
    public final void setStatus(int status) {
        synchronized (this) {
            this.info.status = status;
        }
    }

    /**
     * get request status
     *
     * @return current status
     */
    public final int getStatus() {
        synchronized (this) {
            return info.status;
        }
    }

    /**
     * set request tag
     *
     * @param tag request tag
     */
    public final void setTag(String tag) {
        this.info.tag = tag;
    }

    /**
     * set request callback
     *
     * @param callback request callback
     */
    public final void setCallback(StorageListener callback) {
        synchronized (this) {
            this.callback = callback;
        }
    }

    /**
     * get request callback
     *
     * @return request callback
     */
    public final StorageListener getCallback() {
        synchronized (this) {
            return callback;
        }
    }

    /**
     * stop current request
     */
    public final void markStopped() {
        synchronized (this) {
            this.stopped = true;
        }
    }
}
