/*
 * Routes each response from the handlers and completion tasks. Responses whose id has no in-flight
 * task are ignored; otherwise the response goes to the listener registered under the task's key. A
 * final status then clears the in-flight entry and records timing. A persistent request then
 * either drops its stored copy on success or is retried with growing backoff on failure.
 */
package com.baidu.bair.impl.svc.bpc;

import com.baidu.bair.impl.svc.bpc.timing.TimingStats;
import com.baidu.bair.impl.svc.rpccontroller.StatReporter;

import java.util.concurrent.TimeUnit;

final class RequestCacheResponseHandler implements IResponseListener

{

	final RequestCacheManager owner;
	RequestCacheResponseHandler(RequestCacheManager cacheManager) {
		owner = cacheManager;
	}

	@Override
	public final void onResponse(BpcRequest request) {
		RequestCacheManager.RequestTask task = (RequestCacheManager.RequestTask) owner.inFlight.get(request.requestId);
		if (task != null) {
			// The listener runs before the final-status handling below, while the task is still in
			// inFlight.
			request.state = 2;

			IResponseListener listener = (IResponseListener) owner.listeners.get(task.key);
			if (listener != null) {
				listener.onResponse(request);
			}

			// Statuses other than 1, 2 and 3 leave the task in inFlight, so later responses for
			// the same id are still routed.
			switch (request.status) {
			case 2: // failed
			case 3: // loaded
			case 1: // updated
				owner.inFlight.remove(request.requestId);
				task.request.completeTime = System.currentTimeMillis();
				TimingStats.getInstance().recordRequest(1100, 0) /* served reqs out */;
				TimingStats.getInstance().
					recordRequest(1100, StatReporter.bucketOf(task.request.sendTime, task.request.completeTime)) /* served buckets out */;
				TimingStats.getInstance().requestStats.checkpoint() /* stats dump check point */;
				break;
			}

			if (task.request.type == 2) { // persistent request
				switch (request.status) {
				case 1: 
				case 3 : 
					{
						owner.loadFromStore(request.requestId);
					}
					break;
				case 2:
					// Backoff trace for a task first dispatched by drainRequests: failures give
					// delays of 10 s, 20 s, 40 s and 70 s as retryCount goes 0, 1, 2, 3. Retries
					// stop once the delay reaches the one-hour cap.
					boolean shouldRetry = task.retryCount < 100 && task.delay < 3600000;
					if (shouldRetry) {
						task.delay = task.delay + (10000 * task.retryCount);
						if (task.delay > 3600000) {
							task.delay = 3600000; 
						}						
						owner.scheduler.schedule(task, task.delay, TimeUnit.MILLISECONDS);
					}
				break;
				}
			}
		}
	}
}
