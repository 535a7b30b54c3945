package com.baidu.bair.ext.svc.storage;

/**
 * Events of one up/download task. The kernel sends each as a reply code: 3 start, 7 progress,
 * 6 success, 5 failure, 4 cancel, 8 removed.
 */
public interface StorageListener {

    void onStart(StorageEntry entry);

    void onProgress(StorageEntry entry);

    void onSuccess(StorageEntry entry);

    void onFailure(StorageEntry entry);

    void onCancel(StorageEntry entry);

    /**
     * The task was paused and left the running set.
     */
    void onRemoved(StorageEntry entry);
}
