/*
 * Handles report requests. attach points the shared report cache at a per-id directory, subscribes
 * a change listener to the network monitor and starts the report worker thread. keyOf stores each
 * incoming report in that cache and answers at once, and flush stops the worker and then tears
 * down. attach must run before keyOf or flush, which use the context and worker it sets, and
 * setListener must supply the callback before keyOf.
 */
package com.baidu.bair.impl.svc.knrlspace.report;

import android.content.Context;
import android.os.Parcel;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.svc.monitor.LevelListener;
import com.baidu.bair.ext.util.common.id.ContextIdUtil;
import com.baidu.bair.impl.util.FileHashUtil;
import com.baidu.bair.impl.device.ReportBuilder;
import com.baidu.bair.impl.svc.bpc.BpcRequest;
import com.baidu.bair.impl.svc.bpc.IRequestHandler;
import com.baidu.bair.impl.svc.bpc.IResponseListener;
import com.baidu.bair.impl.svc.knrlspace.KernelServiceFramework;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.userknrl.data.report.ReportConstants;
import com.baidu.bair.impl.svc.userknrl.report.impl.ReportStatistics;
import com.baidu.bair.impl.svc.userknrl.data.report.cache.ReportCache;

import java.io.File;

public final class ReportService implements IRequestHandler {
	Context context;
	public IResponseListener callback;
	public Thread worker = null;
	public LevelListener cacheListener = null;

	@Override
	public final String keyOf(BpcRequest request) {
		// Fields are read in a fixed order that must match how the sender wrote the parcel: two
		// ints, then five strings.
		Parcel inParcel = request.payload;
		final int category = inParcel.readInt();
		final int priorityVersion = inParcel.readInt();
		String appId = inParcel.readString();
		String appName = inParcel.readString();
		String appVersion = inParcel.readString();
		String appChannel = inParcel.readString();
		String data = inParcel.readString();
		AppInfo appInfo = new AppInfo(appId, appVersion, null, appChannel);
		// The second string read is stored as appKey.
		appInfo.appKey = appName;
		ReportBuilder reporter = new ReportBuilder(ReportConstants.REPORT_TYPE);
		reporter.collectForUseless(context, appInfo, "");
		String jsonString = reporter.toJsonString();
		ReportCache.getInstance().addRecord(category, priorityVersion, jsonString, data);
		ReportStatistics.getInstance().increment(1006, 1);
		request.status = 1;
		// The record is cached and the status set to 1 before the listener is told; a null
		// callback throws here.
		callback.onResponse(request);
		return request.requestId;
	}

	@Override
	public final BpcRequest fetch(BpcRequest request) {
		// Nothing is fetched from this handler, since keyOf already answers each request.
		return null;
	}

	// 添加监听
	@Override
	public final void setListener(IResponseListener listener) {
		callback = listener;
	}

	// 初始化监听， 监听网络变化，有网络时把文件发送出去
	@Override
	public final void attach(Context context) {
		this.context = context;
		ReportCache cache = ReportCache.getInstance();
		cache.context = this.context;
		cache.idHash = FileHashUtil.stringMd5(ContextIdUtil.getId(cache.context));
		// The directory name ends with the MD5 of the context id, so each id gets its own cache
		// folder.
		cache.cachePath = ServiceManager.SingletonHolder.getInstance().getCacheDirectory() + File.separator + ReportConstants.CACHE_DIR_NAME + "_" + cache.idHash;
		File cacheDir = new File(cache.cachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportServiceStub", "initReportCache");
		cacheListener = new CacheChangeListener(this);
		KernelServiceFramework.InstanceHolder.getInstance().getNetMonitor().accept(cacheListener);

		// 启动线程，处理网络数据
		worker = new Thread(new ReportRunnable(), "Bair_Report");
		// Started only after the cache fields are set, because the worker reads cachePath on each
		// pass.
		worker.start();
		ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportServiceStub", "initNetSvc");
	}

	@Override
	public final void flush() {
		worker.interrupt();
		try {
			// join waits until the worker leaves its loop, so the cache is not torn down while the
			// worker still uses it.
			worker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (cacheListener != null) {
			KernelServiceFramework.InstanceHolder.getInstance().getNetMonitor().dispatch(cacheListener);
		}
		ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportServiceStub", "uninitNetSvc");

		ReportCache.getInstance().uninit();
		ServiceManager.SingletonHolder.getInstance().getLogService().onSet("Bair_Report_ReportServiceStub", "uninitReportCache");

	}
}
