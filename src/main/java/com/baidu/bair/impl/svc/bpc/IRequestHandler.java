/*
 * Handler registered per priority in RequestCacheManager; a null keyOf fails the request, and
 * fetch serves synchronous queries.
 */
package com.baidu.bair.impl.svc.bpc;

import android.content.Context;

public interface IRequestHandler {
	
	public void  setListener(IResponseListener listener);

	public String keyOf(BpcRequest request);
	
	public BpcRequest fetch(BpcRequest request);

	public void flush();

	public void attach(Context context);

}
