/*
 * Creates, once per process, an update handle from the "svc:moudleupdate" fetcher service. It
 * passes the app info, the last stored patch version, a retry count, an interval and a
 * HotfixUpdateCallback that moves downloaded patches and then stores the new version.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.g.request.Fetcher;
import com.baidu.bair.ext.svc.g.request.Finishable;
import com.baidu.bair.ext.svc.g.request.ResultCallback;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;

public class HotfixUpdater {
	private static volatile HotfixUpdater instance;
	private static AppInfo appInfo;

	/**
	 * Only the info passed on the first call is kept; arguments to later calls are ignored.
	 */
	public static HotfixUpdater getInstance(AppInfo info) {
		if (instance == null) {
			synchronized (HotfixUpdater.class) {
				if (instance == null) {
					appInfo = info;
					instance = new HotfixUpdater();
				}
			}
		}
		return instance;
	}

	public Finishable updateHandle;// 更新服务句柄
	
	private int retryCount = 500;
	/**
	 * Five minutes: 5 × 60 × 1000 = 300000 ms.
	 */
	private int updateIntervalMs = 5 * 60 * 1000;
	private final String versionKey = "BairHotfix_UpdateFileVersion";

	private ResultCallback callback = new HotfixUpdateCallback(this);

	private HotfixUpdater() {
		// Without app info no updater is created, and updateHandle stays null.
		if (appInfo == null) {
			if (HotfixLog.logService == null) {
				HotfixLog.logService =
					ServiceManager.SingletonHolder.getInstance()
							.getLogService();
			}
			HotfixLog.logService.onDelete("Bair_Hotfix", "main softinfo is null");
			return;
		}

		HotfixLog.log("app: " + appInfo.name);

		// 返回服务句柄
		updateHandle =
			((Fetcher) ServiceManager.SingletonHolder.getInstance()
					.getService("svc:moudleupdate"))
					.createUpdater(
							appInfo,
							LocalChangeManager.getInstance().getInt(versionKey,
									0), "", retryCount, updateIntervalMs,
							callback);
	}
}
