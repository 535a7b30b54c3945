/*
 * Runnable posted by startDownload. Under downloadLock, and only while downloading is still set,
 * it starts the file download for the updater's stored url, path and net type and records the task
 * id. The config asks for auto start and a single retry, and results go to the updater's
 * DownloadListener.
 */
package com.baidu.bair.impl.svc.version.update;

import com.baidu.bair.ext.svc.storage.StorageConfig;

/**
 * 版本下载任务，run方法处理任务分发
 */
final class DownloadTask implements Runnable {

	DownloadTask(VersionUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		VersionUpdater updater = owner;
		synchronized (updater.downloadLock) {
			VersionLogger.logInfo("doDownload");
			if (!updater.downloading) {
				VersionLogger.logInfo("doDownload ,not working");
			} else {
				StorageConfig config = new StorageConfig();
				config.autoStart = true;
				config.netType = updater.downloadNetType;
				config.retryCount = 1;
				config.type = 1;
				updater.downloadTaskId = updater.downloadClient
						.download(updater.downloadUrl,
								updater.downloadPath, config,
								updater.downloadCallback);
				VersionLogger.logInfo("doDownload,"
						+ updater.downloadTaskId);
				StatCounter.countEvent("2000");
			}
		}
	}

	final VersionUpdater owner;
}
