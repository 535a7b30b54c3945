package com.baidu.bair.impl.svc.services.version.update;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.g.response.Checker;
import com.baidu.bair.ext.svc.g.response.Session;
import com.baidu.bair.ext.svc.g.response.SessionHandler;
import com.baidu.bair.impl.base.util.DownloadUtil;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.model.request.RequestInfo;

/**
 * Each updater made here shares this service's single handler thread, so all update work runs one
 * job at a time on that looper.
 */
public final class VersionUpdateService implements SessionHandler {
    private Context context;
	private Handler handler;
	private HandlerThread handlerThread;

	@Override
	public final int init(Context ctx)
	{
		this.context = ctx;

		// init must run before createUpdater or release; both use handler, which is null until
		// this line.
		handlerThread = new HandlerThread("HandlerThread--VU");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());

		return 0;
	}

	@Override
	public final void release()
	{
		// Pending callbacks are dropped first so quitting the looper does not leave queued work
		// behind.
		handler.removeCallbacksAndMessages(null);
		handler.getLooper().quit();
	}
	
	@Override
	public final Checker createUpdater(Session session)
	{
		DownloadUtil.checkNotNull(session);

		AppInfo hub = ServiceManager.holder.getInstance().hub;

		VersionUpdater updater = new VersionUpdater(context);
		UpdateLog.log("init");
		// The updater gets the shared handler rather than its own thread, so release() here also
		// stops every updater's queued work.
		updater.handler = handler;
		updater.tag = "VU_" + hub.appId;
		updater.config = ServiceManager.holder.getInstance().getConfigService().getConfig(hub);
		updater.downloader = ServiceManager.holder.getInstance().getDownloader();
		// The inner tasks are created through this updater instance, so they are bound to it and
		// its fields.
		updater.checkTask = updater.new CheckTask((byte) 0);
		updater.downloadTask = updater.new DownloadTask((byte) 0);
		updater.session = session;
		updater.requestInfo = new RequestInfo();
		updater.requestInfo.appInfo = ServiceManager.holder.getInstance().hub;
		// Request type "4" is sent as a string; the className carries the concrete session class.
		updater.requestInfo.type = "4";
		updater.requestInfo.className = session.getClass().getName();
		updater.lock = new Object();
		updater.stateLock = new Object();
		updater.checking = false;
		updater.downloading = false;
		updater.installing = false;
		updater.cancelled = false;
		UpdateLog.log("updater init ok");

		return updater;
	}
}
