/*
 * Gathers facts about apps on the device from PackageManager and ActivityManager: installed apps
 * with label, version and requested permissions, running processes with their package and private
 * dirty memory, and per-app code, data and cache sizes. getAppSpaceInfos builds on
 * getInstalledApps, then asks PackageManager, through reflection, for each package's sizes. The
 * results come back later through a StatsObserver, which fills the matching AppSpaceInfo and
 * reports to the TaskCallback. The observer for the last package sends onFinish and wakes any
 * thread waiting on the WaitSignal lock. PackageHelper wraps the per-package lookups and turns
 * lookup failures into fallback values.
 */
package com.evtaro.bowerbird.task.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.evtaro.bowerbird.task.AppSpaceTask;
import com.evtaro.bowerbird.task.TaskCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class AppManager {

	private static boolean statsPending = false;
	private static TaskCallback listener = null;

	/**
	 * Builds one AppInfo per ApplicationInfo; GET_UNINSTALLED_PACKAGES also lists apps that were
	 * removed but kept their data. icon is left null and summary is a single space.
	 */
	public static List getInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();

		List packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List list = new ArrayList();
		PackageHelper helper = new PackageHelper(context);

		list.clear();

		java.util.Iterator iter = packages.iterator();

		while (iter.hasNext()) {
			ApplicationInfo applicationInfo = (ApplicationInfo)iter.next();

			AppInfo info = new AppInfo();

			// loadLabel may give any CharSequence (a styled label), so it is turned into a String.
			info.label = applicationInfo.loadLabel(pm).toString();
			info.uid = applicationInfo.uid;
			info.packageName = applicationInfo.packageName;
			// null when the package is not found or requests no permissions.
			info.permissions = helper.getRequestedPermissions(applicationInfo.packageName);
			info.version = helper.getAppVersion(applicationInfo.packageName);
			info.summary = " ";

			list.add(info);
		}

		return list;
	}

	/**
	 * From Lollipop on, processes come from ProcessManager; on earlier releases they come from
	 * ActivityManager.getRunningAppProcesses. Each kept process becomes a ProcessInfo with package
	 * name, uid, process name and memory.
	 */
	public static List getRunningApps(Context context) {
		List list = new ArrayList();
		PackageHelper helper = new PackageHelper(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			java.util.Iterator iter = ProcessManager.getProcesses().iterator();

			while (iter.hasNext()) {
				ProcessManager.Process p = (ProcessManager.Process)iter.next();

				new StringBuilder().append("getRunningAppInfo process: ").append(p.processName);

				// Processes whose name contains "android.process." are skipped.
				if (p.processName.contains("android.process.")) {
					continue;
				}

				ProcessInfo info = new ProcessInfo();

				// A command line that does not match processNamePattern leaves packageName null.
				// Otherwise the part before ':' is used, so "com.example:remote" gives
				// "com.example".
				if (!p.cmdline.matches(ProcessManager.processNamePattern)) {
					info.packageName = null;
				} else if (p.processName.contains(":")) {
					info.packageName = p.processName.split(":")[0];
				} else {
					info.packageName = p.processName;
				}

				info.uid = p.uid;

				// Only uids of 10000 and up, which are app uids on Android, get a label; for lower
				// uids label stays null.
				if (p.uid >= 10000) {
					info.label= helper.getAppName(info.packageName);
				}

				info.summary = " ";
                info.memory = PackageHelper.getPrivateDirtyMemory(helper, p.pid);
				info.processName = p.processName;

				list.add(info);
			}
		} else {
			ActivityManager am = (ActivityManager)context.getSystemService("activity");

			// Without an ActivityManager the empty list is returned.
			if (am == null) {
				return list;
			}

			List procs = am.getRunningAppProcesses();

			java.util.Iterator iter = procs.iterator();

			while (iter.hasNext()) {
				ActivityManager.RunningAppProcessInfo p = (ActivityManager.RunningAppProcessInfo)iter.next();

				new StringBuilder().append("getRunningAppInfo AppProcess: ").append(p.processName);

				ProcessInfo info = new ProcessInfo();
                
				info.uid = p.uid;
				if (p.processName.contains(":")) {
					info.packageName = p.processName.split(":")[0];
				} else {
					info.packageName = p.processName;
				}

				if (p.uid >= 10000) {
					info.label = helper.getAppName(info.packageName);
				}

                info.processName = p.processName;
				info.summary = " ";
                info.memory = PackageHelper.getPrivateDirtyMemory(helper, p.pid);

				list.add(info);
			}
		}

		return list;
	}

	/**
	 * Same as the three-argument form with no WaitSignal, so the observers never check whether
	 * anyone is waiting.
	 */
	public static List getAppSpaceInfos(Context context, TaskCallback callback) {
		return getAppSpaceInfos(context, callback, null);
	}

	/**
	 * Returns the AppSpaceInfo list at once; its size fields stay zero until each observer's
	 * callback fills them.
	 */
	public static List getAppSpaceInfos(Context context, TaskCallback callback, AppSpaceTask.WaitSignal waitSignal) {
		List baseInfos = getInstalledApps(context);
		List spaceInfos = new ArrayList();
		int count = 1;

		java.util.Iterator iter = baseInfos.iterator();

		while (iter.hasNext()) {
			AppInfo baseInfo = (AppInfo)iter.next();

			new StringBuilder().append("getAppSpaceInfo baseInfo: ").append(baseInfo.label).append(" ").append(baseInfo.packageName);

			AppSpaceInfo info = new AppSpaceInfo(baseInfo);

			try {
				// The last package's observer sends onFinish and wakes the waiter. The count
				// starts at 1 to match size().
				boolean isLast = (baseInfos.size() == count);

				// Packages with a null name get no observer, so their sizes stay zero.
				if (info.packageName != null) {
					StatsObserver mStatsObserver = new StatsObserver(info, isLast, callback, waitSignal);

					PackageManager pm = context.getPackageManager();

					try {
						// The method is looked up by reflection on the runtime PackageManager
						// class; if it is absent or the call fails, the catch below runs.
						Method method = pm.getClass().getMethod("getPackageSizeInfo", new Class[] {String.class, IPackageStatsObserver.class});

						method.invoke(pm, new Object[] { info.packageName, mStatsObserver });
					} catch (Exception e) {
						new StringBuilder().append("NoSuchMethodException ").append(e.getMessage());
						e.printStackTrace();
						// If the call fails for the last package, no observer will finish the run,
						// so onFinish is sent here. With a WaitSignal this happens only while it
						// is still waiting.
						if (isLast && callback != null && (waitSignal == null || waitSignal.isWaiting())) {
							callback.onFinish(null);

							if (waitSignal != null) {
								synchronized (waitSignal.lock) {
									if (waitSignal.isWaiting()) {
										waitSignal.lock.notifyAll();
									}
								}
							}
						}
						// The outer catch takes the rethrown exception, so the loop goes on to the
						// next package.
						throw e;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				e.getMessage();
			}

			// The info is added whether or not its size request succeeded.
			spaceInfos.add(info);
			count++;
		}

		return spaceInfos;
	}

	/**
	 * Holds the context and its PackageManager for the per-package lookups below; each lookup
	 * catches NameNotFoundException and returns a fallback value.
	 */
	private static final class PackageHelper {

		Context context;
		PackageManager packageManager;

		// Private dirty memory of the given process, in bytes
		static long getPrivateDirtyMemory(PackageHelper helper, int pid) {
			ActivityManager am = (ActivityManager)helper.context.getSystemService("activity");

			if (am == null) {
				// Without an ActivityManager the memory is reported as 0.
				return 0L;
			}

			// getTotalPrivateDirty is in kilobytes; multiplying by 1024 (as a long) gives bytes.
			return am.getProcessMemoryInfo(new int[] { pid })[0].getTotalPrivateDirty() * 1024L;
		}

		public PackageHelper(Context context) {
			this.context = context;
			packageManager = context.getPackageManager();
		}

		public final String getAppVersion(String packageName) {
			String version;

			try	{
				PackageInfo p = packageManager.getPackageInfo(packageName, 0);
				if (p.versionName == null) {
					version = "0";
				} else {
					version = p.versionName;
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				new StringBuilder().append("TaskInfo::getAppVersion err: ").append(e.getMessage());
				version = "0.0.0.0";
			}

			return version;
		}

		public final String getAppName(String packageName) {
			String name;

			try
			{
				name = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
			}
			catch (NameNotFoundException e) {
				e.printStackTrace();
				new StringBuilder().append("TaskInfo::getAppName err: ").append(e.getMessage());
				// "unknown" when no installed package has this name, for example a process name
				// that is not a package.
				name = "unknown";
			}

			return name;
		}

		public final String[] getRequestedPermissions(String packageName) {
			String[] permissions;

			try	{
				permissions = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				new StringBuilder().append("TaskInfo::getAppPremission err: ").append(e.getMessage());
				permissions = null;
			}

			return permissions;
		}
	}

	/**
	 * Receives the size result for one package and writes it into that package's AppSpaceInfo;
	 * isLast, callback and waiter are fixed when it is created.
	 */
	private static final class StatsObserver extends IPackageStatsObserver.Stub {

		private boolean isLast = false;
		private AppSpaceInfo info;
		private TaskCallback callback;
		private AppSpaceTask.WaitSignal waiter;

		public StatsObserver(AppSpaceInfo info, boolean isLast, TaskCallback callback, AppSpaceTask.WaitSignal signal) {
			this.info = info;
			this.isLast = isLast;
			this.callback = callback;
			this.waiter = signal;
		}

		@Override
		public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
			// Sizes are stored before any callback check, so the info is filled even when no
			// progress is reported.
			info.cacheSize = pStats.cacheSize;
			info.dataSize = pStats.dataSize;
			info.codeSize = pStats.codeSize;

			statsPending = isLast;

			if (callback != null) {
				if (waiter != null) {
					// Once the waiter is no longer waiting, both the progress call and the finish
					// call are skipped.
					if (!waiter.isWaiting()) {
						return;
					}
				}

				// The progress Bundle carries the keys package, code, data and cache, with the
				// sizes stored as longs.
				Bundle data = new Bundle();

				data.putString("package", pStats.packageName);
				data.putLong("code", pStats.codeSize);
				data.putLong("data", pStats.dataSize);
				data.putLong("cache", pStats.cacheSize);

				callback.onProgress(data);

				if  (isLast) {
					callback.onFinish(null);

					if (waiter != null) {
						// notifyAll needs the lock held, and the waiting state is checked again
						// inside it.
						synchronized (waiter.lock) {
							if (waiter.isWaiting()) {
								waiter.lock.notifyAll();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * memory is private dirty memory in bytes.
	 */
	public final static class ProcessInfo extends AppInfo {
		public long memory;
		public String processName;
	}

	public static class AppInfo {
		public String label;
		public Drawable icon;
		public String packageName;
		public String version;
		public String summary;
		public String[] permissions;
		public int uid;
	}

	public static final class AppSpaceInfo extends AppInfo {

		AppSpaceInfo() {}

		/**
		 * Copies the base fields except uid, which stays 0; the size fields start at 0.
		 */
		AppSpaceInfo(AppInfo baseInfo) {
			this.packageName = baseInfo.packageName;
			this.summary = baseInfo.summary;
			this.version = baseInfo.version;
			this.label = baseInfo.label;
			this.icon = baseInfo.icon;
			this.permissions = baseInfo.permissions;
		}

		/**
		 * Filled by the StatsObserver from PackageStats.
		 */
		public long cacheSize;
		public long dataSize;
		public long codeSize;
	}
}
