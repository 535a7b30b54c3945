/*
 * Picks and creates, once per process, two directories. The patch directory "BairHotfixPatch" is
 * placed on app-specific external storage when it is mounted and on internal storage otherwise,
 * and HotfixUpdateCallback moves downloaded patches into it. The hotfix directory "BairHotfix" is
 * always under internal files.
 */
package com.baidu.bair.impl.hotfix;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.impl.hotfix.config.PatchConfig;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PatchStorage {

	private static volatile PatchStorage instance = null;
	private List pendingFiles;
	String patchDir;//补丁路径
	private String hotfixDir;//热修复目录
	/** patch config. */
	private PatchConfig config = new PatchConfig();

	private PatchStorage() {
		Context context = BairServiceHelper.getContext();
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// API levels above 7 use the app-specific external dir; older ones build <external
			// root>/<package>/files by hand.
			if (Build.VERSION.SDK_INT > 7) {
				file = context.getExternalFilesDir(null);
			} else {
				file = Environment.getExternalStorageDirectory();
				file =
					new File(file, context.getPackageName());
				file = new File(file, "files");
			}

			// getExternalFilesDir can return null, for example when storage is not ready, so
			// internal storage is the fallback.
			if (file == null) {
				file = context.getFilesDir();
			}
		} else {
			file = context.getFilesDir();
		}
		String storagePath = file.getAbsolutePath();

		File patchStorage = new File(storagePath, "BairHotfixPatch");
		if (!patchStorage.exists()) {
			patchStorage.mkdir();
		}
		patchDir =
			patchStorage.getAbsolutePath();
		
		File hotfixStorage = new File(context.getFilesDir(),"BairHotfix");
		if (!hotfixStorage.exists()){
			hotfixStorage.mkdir();
		}
		hotfixDir = hotfixStorage.getAbsolutePath();
		
		pendingFiles = new LinkedList();
	}

	/**
	 * Double-checked locking on the volatile field builds the directories only once.
	 */
	public static PatchStorage getInstance() {
		if (instance == null) {
			synchronized (PatchStorage.class) {
				if (instance == null) {
					instance = new PatchStorage();
				}
			}
		}
		return instance;
	}

}
