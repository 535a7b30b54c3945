/*
 * Completes pending RpcController requests and records statistics. It finds the request by id and
 * removes it, then calls the async callback or wakes the thread blocked in the sync call. Finally
 * it adds byte counts and an outcome bucket to StatReporter's counter and flushes it.
 */
package com.baidu.bair.impl.svc.rpccontroller;

final class ResponseDispatcher implements ResponseCallback {

    final RpcController controller;

    ResponseDispatcher(RpcController controller) {
        this.controller = controller;
    }

    @Override
    public final void onResponse(String requestId, int state, byte[] response) {

        RpcRequest request = (RpcRequest) (controller.pendingRequests
                .get(requestId));
        // An unknown id is ignored and not counted, for example a sync entry left after a
        // timed-out wait.
        if (request == null) {
            return;
        }

        if (request.type == 1) {
            synchronized (request) {
                // Async entries are removed before the callback, sync entries before the wake.
                controller.pendingRequests.remove(requestId);
                if (request.callback != null) {
                    request.callback.onData(requestId, state, response);
                }
            }
        } else {
            // Wakes the thread waiting on this request object in RpcController.prepare.
            synchronized (request) {
                controller.pendingRequests.remove(requestId);
                request.notify();
            }
        }
        //
        // report request statistics
        //
        StatReporter report = StatReporter.getInstance();
        int serviceId = 0;
        try {
            // serviceIdValue holds the url argument; if it does not parse as an integer,
            // statistics are skipped after the caller has already been completed.
            serviceId = Integer.valueOf(request.serviceIdValue);
        } catch (Exception e) {
            return;
        }
        int reqType = request.type == 1 ? 200
                : 300;

        // Request bytes go to index 10 unless the state is 5. Success is counted in its latency
        // bucket (150 ms gives 5), state 4 in bucket 9, and any other state in bucket 2. Requests
        // with flag bit 2 are counted again under type 400.
        if (state != 5) {
            report.counter.add(serviceId, reqType, 10,
                    request.requestBody.length);
        }
        if (state == 0) {
            int bucket = StatReporter.bucketOf(request.startTime,
                    System.currentTimeMillis());

            report.counter.increment(serviceId, reqType, bucket);
            if ((request.flags & 2) != 0)
                report.counter.increment(serviceId,
                        400, bucket);
        } else {
            if (4 == state) {
                report.counter.increment(serviceId, reqType,
                        9);
                if ((request.flags & 2) != 0)
                    report.counter.increment(serviceId,
                            400,
                            9);
            } else {
                report.counter.increment(serviceId, reqType,
                        2);
                if ((request.flags & 2) != 0)
                    report.counter.increment(serviceId,
                            400, 2);
            }
        }
        if (response != null)
            report.counter.add(serviceId, reqType, 11,
                    response.length);
        report.counter.flush();

    }
}
