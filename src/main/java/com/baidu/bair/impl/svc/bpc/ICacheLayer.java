/*
 * Named cache layer that starts, looks up requests, derives request keys and reports through
 * listeners.
 */
package com.baidu.bair.impl.svc.bpc;

public interface ICacheLayer {
	void start();
	String getName();
	BpcRequest lookup(BpcRequest request);
	void setListener(IResponseListener listener);
	void setLifecycle(ILifecycleListener lifecycle);
	String keyFor(BpcRequest request);
}
