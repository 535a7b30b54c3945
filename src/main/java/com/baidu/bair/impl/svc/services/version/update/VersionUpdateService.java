/*
 * Builds version update checkers that share one background handler thread. init starts the thread
 * and its Handler, and createUpdater gives each new VersionUpdater that handler plus RPC and
 * download clients. release drops pending messages and quits the looper. init must come before
 * createUpdater, which uses the context and handler it sets.
 */
package com.baidu.bair.impl.svc.services.version.update;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.g.response.Checker;
import com.baidu.bair.ext.svc.g.response.Session;
import com.baidu.bair.ext.svc.g.response.SessionHandler;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.config.ConfigHolder;
import com.baidu.bair.impl.svc.version.update.VersionLogger;
import com.baidu.bair.impl.svc.version.update.VersionUpdater;

public final class VersionUpdateService implements SessionHandler {
    private Context context;
	private Handler handler;
	private HandlerThread handlerThread;

	@Override
	public final int init(Context ctx)
	{
		this.context = ctx;

		handlerThread = new HandlerThread("HandlerThread--VU");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());

		return 0;
	}

	@Override
	public final void release()
	{
		handler.removeCallbacksAndMessages(null);
		// After quit, the shared thread stops and work posted later to this handler is not run.
		handler.getLooper().quit();
	}
	
	@Override
	public final Checker createUpdater(Session session)
	{
		DownloadUtil.checkNotNull(session);

		AppInfo hub = ServiceManager.SingletonHolder.getInstance().hub;

		VersionUpdater updater = new VersionUpdater(context);
		VersionLogger.logInfo("init");
		updater.handler = handler;
		// Keyed per app: for example appId demo gives VU_demo.
		updater.checkKey = "VU_" + hub.appId;
		updater.rpcClient = ServiceManager.SingletonHolder.getInstance().getRpcService().createClient(hub);
		updater.downloadClient = ServiceManager.SingletonHolder.getInstance().getUpDownloadService();
		// The updater makes its rpc and download listeners itself, bound to its fields.
		updater.downloader = session;
		updater.updateInfo = new ConfigHolder.ServiceConfig();
		updater.updateInfo.owner = ServiceManager.SingletonHolder.getInstance().hub;
		// Request type "4" is sent as a string; extra carries the concrete session class.
		updater.updateInfo.name = "4";
		updater.updateInfo.extra = session.getClass().getName();
		// Each updater gets its own locks and starts with no check or download in progress or
		// cancelled.
		updater.checkLock = new Object();
		updater.downloadLock = new Object();
		updater.checkRunning = false;
		updater.downloading = false;
		updater.checkCancelled = false;
		VersionLogger.logInfo("updater init ok");

		return updater;
	}
}
