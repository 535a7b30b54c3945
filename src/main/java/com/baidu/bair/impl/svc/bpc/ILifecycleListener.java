/*
 * A pair of callbacks, one for start and one for stop.
 */
package com.baidu.bair.impl.svc.bpc;

public interface ILifecycleListener {
	void onStart();
	void onStop();
}
