/*
 * Receives results from the update fetcher and, only when the reported version is higher than the
 * stored one, moves each downloaded patch of type "100001" into the patch directory of
 * PatchStorage. The stored version is raised only if every move succeeded, so a failed move leaves
 * the old version in place and the same version is accepted again on a later result.
 */
package com.baidu.bair.impl.hotfix;

import com.baidu.bair.ext.svc.g.request.ResultCallback;
import com.baidu.bair.ext.util.common.file.FileMover;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class HotfixUpdateCallback implements ResultCallback {
	final HotfixUpdater updater;

	HotfixUpdateCallback(HotfixUpdater updater) {
		this.updater = updater;
	}

	@Override
	public final void onResult(int version, HashMap dataMap) {
		// 只有比当前版本高才更新
		if (version > LocalChangeManager.getInstance().getInt(
				"BairHotfix_UpdateFileVersion", 0)) {
			boolean moved = true;

			Set<String> typeSet = dataMap.keySet();
			Iterator itr = typeSet.iterator();
			while (itr.hasNext()) {
				Object key = itr.next();
				String type = (String) key;
				// 根据不同的type 选择性处理
				if (type.equals("100001")) {// 类型 100001 为热修复补丁
					ResultCallback.RequestInfo requestInfo =
						(ResultCallback.RequestInfo) dataMap.get(key);
					HotfixLog.log("hotfix patch download : "
							+ requestInfo.path);
					try {
						File file = new File(requestInfo.path);
						FileMover.move(file, PatchStorage.getInstance().patchDir+"/"+file.getName());
					} catch (IOException e) {
						HotfixLog.log("move file failed ");
						moved = false;
					} catch (Exception e) {
						e.printStackTrace();
						moved = false;
					}
				}
			}
			// Example: stored version 3, result version 5, one move throws, so moved is false and
			// the stored version stays 3.
			if (moved) {
				LocalChangeManager.getInstance().putInt("BairHotfix_UpdateFileVersion", version);
			}
		}
	}
}
