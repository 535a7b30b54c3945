package com.baidu.bair.impl.svc.bpc;

/**
 * Receives completed requests from handlers.
 */
public interface IResponseListener
{
	/** Called when a response is received. */
	public void onResponse(BpcRequest response);
}
