/*
 * Handles the reply to one cloud-control request. A reply is used only if the loop is still
 * running and its id matches the controller's requestId. State 0 is decoded and passed to the
 * caller's listener, whose answer decides whether another round is scheduled, and accepted results
 * are reported through UpdateStatus. States 1, 2, 3 and 6 count a failure and retry after the loop
 * interval.
 */
package com.baidu.bair.impl.svc.services.cloudcontrol;

import com.baidu.bair.ext.svc.cloud.CloudControlResult;
import com.baidu.bair.ext.svc.cloud.CloudRequester.CloudRequest;
import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.impl.svc.services.update.UpdateStatus;
import com.baidu.bair.impl.svc.userknrl.config.ConfigHolder.ServiceConfig;

import java.util.List;
import java.util.ListIterator;

final class ResponseListener implements DownloadCallback {
    final CloudControllerImpl.RequestTask task;

    ResponseListener(CloudControllerImpl.RequestTask task) {
        this.task = task;
    }

    @Override
    public final void onData(String requestId, int state, byte[] content) {
        String sent;
        // This lock pairs with the one held during the send in RequestTask, so the id stored from
        // download is visible here.
        synchronized (task.controller) {
            sent = task.controller.requestId;
        }
        // A reply to an older request, or one arriving after the loop ended, counts each request
        // under 4000 and schedules nothing.
        if (task.controller.canceled.booleanValue() || task.controller.listener == null || requestId == null
                || !requestId.equals(sent)) {
            CloudControlLogger.log("cloudcontrol response failed : cloudcontrol has been canceled");
            StatCounter.getInstance().addCount(4000, task.controller.requests.size());
            StatCounter.getInstance().resetAndReport();
        } else {
            switch (state) {
            case 0:
                // startTime is taken before decoding and endTime after the listener returns. Each
                // accepted result's report carries them as path and url.
                String startTime = Long.toString(System.currentTimeMillis());
                List resultList = task.controller.parseResponse(content);
                if (resultList != null) {
                    ListIterator it;
                    // The listener runs on whichever thread calls onData. A null answer is treated
                    // like false.
                    Boolean continueCheck = task.controller.listener.onResult(resultList);
                    String endTime = Long.toString(System.currentTimeMillis());

                    it = resultList.listIterator();
                    while (it.hasNext()) {
                        CloudControlResult cloudControlResult = (CloudControlResult) it.next();
                        if (cloudControlResult.result == 1) {
                            // Each result with result 1 is reported with this controller's
                            // AppInfo, the protocol version, its transactionId as version and the
                            // listener's class name. Its priority is 1 when the loop continues and
                            // 0 when it ends.
                            ServiceConfig config = new ServiceConfig();
                            config.owner = task.controller.entry.config;
                            config.name = CloudControlService.protocolVersion;
                            config.version = Long.toString(cloudControlResult.transactionId);
                            config.path = startTime;
                            config.url = endTime;
                            config.extra = task.controller.listener.getClass().getName();
                            config.priority = continueCheck != null && continueCheck.booleanValue() ? 1 : 0;
                            UpdateStatus.getInstance().report(config);
                        }
                    }
                    // To continue, each accepted result's version becomes the retryCount of the
                    // request with the same key. buildRequestBytes sends that value as s in the
                    // next round.
                    if (continueCheck != null && continueCheck.booleanValue()) {
                        it = resultList.listIterator();
                        while (it.hasNext()) {
                            CloudControlResult result = (CloudControlResult) it.next();
                            if (result.result == 1) {
                                ((CloudRequest) task.controller.requests.get(result.type)).retryCount = result.version;
                            }
                        }
                        CloudControlLogger.log("cloudcontrol response success : continue next loop");
                        task.controller.scheduleRequest(task.controller.loopIntervalMs);
                        return;
                    }
                    // Ending the loop clears listener, requestId and the requests and sets
                    // canceled. Later replies are then dropped, and query can be called again.
                    task.controller.listener = null;
                    task.controller.requestId = null;
                    task.controller.canceled = Boolean.valueOf(true);
                    task.controller.requests.clear();
                    CloudControlLogger.log("cloudcontrol response success : listener return false");
                    StatCounter.getInstance().addCount(2000, task.controller.requests.size());
                    StatCounter.getInstance().resetAndReport();
                    return;
                }
                // A null list means the reply had no r array. It counts as a failure and is
                // retried after the loop interval.
                CloudControlLogger.log("cloudcontrol response failed : server response error");
                StatCounter.getInstance().addCount(4000, task.controller.requests.size());
                StatCounter.getInstance().resetAndReport();
                task.controller.scheduleRequest(task.controller.loopIntervalMs);
                break;
            case 1:
                CloudControlLogger.log("cloudcontrol response failed : RPC_NET_TIMEOUT");
                StatCounter.getInstance().addCount(4000, task.controller.requests.size());
                StatCounter.getInstance().resetAndReport();
                task.controller.scheduleRequest(task.controller.loopIntervalMs);
                break;
            case 2:
                CloudControlLogger.log("cloudcontrol response failed : RPC_RESPONSE_ERROR");
                StatCounter.getInstance().addCount(4000, task.controller.requests.size());
                StatCounter.getInstance().resetAndReport();
                task.controller.scheduleRequest(task.controller.loopIntervalMs);
                break;
            case 3:
                CloudControlLogger.log("cloudcontrol response failed : RPC_NET_INTERRUPT");
                StatCounter.getInstance().addCount(4000, task.controller.requests.size());
                StatCounter.getInstance().resetAndReport();
                task.controller.scheduleRequest(task.controller.loopIntervalMs);
                break;
            case 6:
                CloudControlLogger.log("cloudcontrol response failed : RPC_OTHER");
                StatCounter.getInstance().addCount(4000, task.controller.requests.size());
                StatCounter.getInstance().resetAndReport();
                task.controller.scheduleRequest(task.controller.loopIntervalMs);
                break;
            // Any other state is ignored: nothing is counted and no retry is scheduled.
            default:
                break;
            }
        }
    }
}
