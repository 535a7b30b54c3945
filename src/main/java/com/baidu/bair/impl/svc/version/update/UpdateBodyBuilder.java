/*
 * Builds the JSON body for a version-update check request from the app identity in the
 * ServiceManager hub, t fixed at 1, and the last tid stored under checkKey. A JSONException is
 * reported through BairFacade, and the partial JSON is still returned as bytes in the default
 * charset.
 */
package com.baidu.bair.impl.svc.version.update;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.facade.BairFacade;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;
import com.baidu.bair.impl.svc.services.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateBodyBuilder {

	public static byte[] buildCheckBody(String checkKey, int type, String rule) {
		// Only types 1 and 2 pass through; any other value, such as 0 or 5, is sent as 1.
		switch (type) {
		case 1:
		case 2:
			break;
		default:
			type = 1;
		}
		JSONObject json = new JSONObject();
		try {
			AppInfo appInfo = ServiceManager.SingletonHolder.getInstance().hub;
			JSONObject jsonH = new JSONObject();
			jsonH.put("id", Integer.parseInt(appInfo.appId));
			jsonH.put("sid", appInfo.subId);
			jsonH.put("ver", appInfo.appVersion);
			jsonH.put("al", appInfo.alias);
			json.put("h", jsonH);
			json.put("t", 1);
			json.put("s", type);
			int tid = LocalChangeManager.getInstance().getInt(checkKey, 0);
			VersionLogger.logInfo("make body tid:" + tid);
			json.put("tid", tid);
			json.put("ex0", rule);
		} catch (JSONException e) {
			e.printStackTrace();
			BairFacade.getInstance().reportError(e);
		}
		return json.toString().getBytes();
	}
}
