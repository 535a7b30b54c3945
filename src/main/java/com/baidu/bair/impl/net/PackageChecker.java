package com.baidu.bair.impl.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.bair.impl.crash.CrashHandler;

/**
 * Check application package.
 * 
 */
public final class PackageChecker {
	/** Android Context. */
	private final Context context;

	/**
	 * Ctor.
	 * 
	 * @param context Android context
	 */
	public PackageChecker(Context context) {
		this.context = context;
	}

	/**
	 * Check permission.
	 * 
	 * @param permission Manifest Permission
	 * @return True if application was granted with the given permission, false otherwise.
	 */
	public final boolean hasPermission(String permission) {
		// Stays false when there is no PackageManager or the lookup throws, so callers never see
		// an exception.
		boolean hasPermission = false;
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				hasPermission =
					packageManager.checkPermission(permission,
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
			} catch (RuntimeException re) {
				// RuntimeException for checking permission
			}
		}
		return hasPermission;
	}

	/**
	 * query PackageInfo from System PMS.
	 * 
	 * @return PackageInfo from System PMS
	 */
	public final PackageInfo getPackageInfo() {
		// Null is returned when there is no PackageManager, the package is not found, or the
		// lookup throws.
		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				packageInfo =
					packageManager.getPackageInfo(context.getPackageName(),
						0);
			} catch (PackageManager.NameNotFoundException nnfe) {
				com.baidu.bair.impl.crash.log.LogWriter logger = CrashHandler.logger;
				String tag = CrashHandler.TAG;
				new StringBuilder("Failed to find PackageInfo for current App : ")
						.append(context.getPackageName());
			} catch (RuntimeException re) {
				// RuntimeException for finding package info
			}
		}
		return packageInfo;
	}
}
