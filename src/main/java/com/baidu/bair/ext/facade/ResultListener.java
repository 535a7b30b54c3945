/*
 * Callback that receives a string-to-string result map through onResult.
 */
package com.baidu.bair.ext.facade;

import java.util.Map;

public interface ResultListener {
	/**
	 * 结果通知接口
	 */
	public void onResult(Map<String, String> result);
}
