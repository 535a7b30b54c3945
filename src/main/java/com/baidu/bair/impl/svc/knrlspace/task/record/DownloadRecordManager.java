/*
 * Connects download requests to stored records: it owns one DownloadRecordDbHelper, converts a
 * DownloadRequest into a DownloadRecord, and looks records up by tag or by checksum. findCompleted
 * searches by the request's md5, falls back to its url, and returns only a finished record whose
 * file still exists and whose hash matches, deleting records that fail those checks along the way.
 */
package com.baidu.bair.impl.svc.knrlspace.task.record;

import android.content.Context;

import com.baidu.bair.impl.util.FileHashUtil;
import com.baidu.bair.impl.svc.knrlspace.task.DownloadRequest;

import java.io.File;
import java.util.List;

public final class DownloadRecordManager {
    /**
     * Created once per manager; each new manager constructs its own helper and so reruns the table
     * setup.
     */
    public DownloadRecordDbHelper dbHelper;

    public DownloadRecordManager(Context context) {
        this.dbHelper = new DownloadRecordDbHelper(context);
    }

    /**
     * Returns a record with status 5 whose file is present and hashes to the stored md5, and, when
     * the request gives an md5, to that value ignoring case; otherwise null.
     */
    public final DownloadRecord findCompleted(DownloadRequest downloadRequest) {
        List queryByMd5 = this.dbHelper.queryByMd5(downloadRequest.config.md5);
        // queryByMd5 gives null for a missing or empty md5, so the url lookup is used then and
        // also when no row matched; queryByUrl never returns null, so the size check below is
        // always safe.
        if (queryByMd5 == null || queryByMd5.size() == 0) {
            queryByMd5 = this.dbHelper.queryByUrl(downloadRequest.info.url);
        }
        if (queryByMd5.size() == 0) {
            return null;
        }
        for (DownloadRecord downloadRecord : (List<DownloadRecord>) queryByMd5) {
            // Records with any other status are skipped and left in the table.
            if (downloadRecord.status == 5) {
                // Deleting by url removes every record for that url, not only this one; the loop
                // keeps going over the list already read.
                if (!new File(downloadRecord.location).exists()) {
                    this.dbHelper.delete(downloadRecord.url);
                } else {
                    // The file's hash must equal the stored md5 exactly, including case, to pass
                    // this check.
                    String hash = FileHashUtil.fileMd5(downloadRecord.location);
                    if (hash == null || !hash.equals(downloadRecord.md5)) {
                        // Hash mismatch: the records for its url go.
                        this.dbHelper.delete(downloadRecord.url);
                    } else if (downloadRequest.config.md5 == null || downloadRequest.config.md5.toLowerCase().equals(hash.toLowerCase())) {
                        // Returned with no md5 in the request, or when it matches ignoring case;
                        // with a different requested md5 the record is kept and the loop moves on.
                        return downloadRecord;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first stored record whose tag matches the request's tag, or null.
     */
    public final DownloadRecord findByTag(DownloadRequest downloadRequest) {
        return this.dbHelper.queryByTag(downloadRequest.info.tag);
    }

    /**
     * Copies request fields into a new record; lastModified starts at 0, invalidTime comes from
     * config.timeout and tryCount from config.retryCount.
     */
    public static DownloadRecord buildRecord(DownloadRequest downloadRequest) {
        DownloadRecord downloadRecord = new DownloadRecord();
        downloadRecord.tag = downloadRequest.info.tag;
        downloadRecord.status = downloadRequest.getStatus();
        downloadRecord.createTime = downloadRequest.info.createTime;
        downloadRecord.location = downloadRequest.info.path;
        downloadRecord.invalidTime = downloadRequest.config.timeout;
        downloadRecord.lastModified = 0;
        downloadRecord.total = downloadRequest.info.total;
        downloadRecord.downloaded = downloadRequest.info.downloaded;
        downloadRecord.url = downloadRequest.info.url;
        downloadRecord.netType = downloadRequest.config.netType;
        downloadRecord.delayTime = downloadRequest.config.delayTime;
        downloadRecord.auto = downloadRequest.config.auto;
        downloadRecord.toMemSize = downloadRequest.config.toMemSize;
        downloadRecord.tryCount = downloadRequest.config.retryCount;
        downloadRecord.overwrite = downloadRequest.config.overwrite;
        downloadRecord.autoStart = downloadRequest.config.autoStart;
        downloadRecord.expectedMd5 = downloadRequest.config.md5;
        downloadRecord.taskType = downloadRequest.config.taskType;
        String md5 = downloadRecord.expectedMd5;
        // A missing md5 becomes the text "null" so insert never binds a null string; otherwise it
        // is lowercased, "AbC1" becoming "abc1".
        if (md5 == null) {
            md5 = "null";
        } else {
            md5 = downloadRecord.expectedMd5.toLowerCase();
        }
        downloadRecord.expectedMd5 = md5;
        md5 = downloadRequest.info.md5;
        // Same rule for the downloaded file's md5, which findCompleted later compares with the
        // file hash.
        if (md5 == null) {
            md5 = "null";
        } else {
            md5 = downloadRequest.info.md5.toLowerCase();
        }
        downloadRecord.md5 = md5;
        return downloadRecord;
    }
}
