/*
 * Receives transport replies and matches them to dispatched requests by requestId. It finishes a
 * request on a final status and passes every reply to the original request's listener.
 */
package com.baidu.bair.impl.svc.bpc;

import com.baidu.bair.impl.svc.bpc.timing.TimingStats;

final class ResponseHandler implements IResponseListener {
    final RequestQueue owner;

    ResponseHandler(RequestQueue requestQueue) {
        this.owner = requestQueue;
    }

    @Override
    public final void onResponse(BpcRequest response) {
        RequestQueue.PendingRequest pending = (RequestQueue.PendingRequest) this.owner.sentRequests.get(response.requestId);

        // Replies whose id is not in sentRequests, such as ones already finished, are dropped
        // without calling any listener.
        if (pending != null) {
            BpcRequest request = pending.request;

            switch (response.status) {
                // Statuses 1 to 3 are final: the request leaves sentRequests and its state becomes
                // 2, so a pending delayed sender write is skipped. Other statuses keep it
                // registered for more replies.
                case 1:
                case 2:
                case 3:
                    this.owner.sentRequests.remove(response.requestId);

                    synchronized (pending.lock) {
                        if (1 == pending.state) {
                            pending.state = 2;
                        }
                    }

                    pending.request.completeTime = System.currentTimeMillis();

                    TimingStats.getInstance().recordConnect(200, 3);
                    TimingStats.getInstance().connectStats.update();
            }

            if (request.listener != null)
                request.listener.onResponse(response);
        }
    }
}
