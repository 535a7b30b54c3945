/*
 * Runnable posted to the updater's handler. Under checkLock it sends one check request if a check
 * is still marked running, records the returned task id and calls start on the session. A check
 * that was cleared before this runs does nothing.
 */
package com.baidu.bair.impl.svc.version.update;

/**
 * 版本检查任务，run方法处理任务分发
 */
final class CheckTask implements Runnable {
	CheckTask(VersionUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		VersionUpdater updater = owner;
		synchronized (updater.checkLock) {
			VersionLogger.logInfo("doCheck");
			if (!updater.checkRunning) {
				VersionLogger.logInfo("doCheck ,not working");
			} else {
				byte body[] = UpdateBodyBuilder.buildCheckBody(
						updater.checkKey, updater.checkType,
						updater.checkExtra);
				updater.checkTaskId = updater.rpcClient.download("4", body, 4094,
						updater.rpcCallback, 50000L);
				VersionLogger.logInfo((new StringBuilder()).append("doCheck,").append(updater.checkTaskId).toString());
				updater.downloader.start();
				StatCounter.countEvent("1000");
			}
		}
	}

	final VersionUpdater owner;
}
