/*
 * Runs a repeating cloud-control check for one appKey. query stores the caller's requests,
 * listener and clamped intervals, then schedules a RequestTask on the owner's shared scheduler
 * after the request interval. Each RequestTask fetches the RPC service once, creates a client and
 * sends the JSON from buildRequestBytes with a 10-second timeout. ResponseListener decodes the
 * reply with parseResponse, then either schedules the next round after the loop interval or ends
 * the loop. Outcomes are added to StatCounter once per stored request.
 */
package com.baidu.bair.impl.svc.services.cloudcontrol;

import com.baidu.bair.ext.facade.BairFacade;
import com.baidu.bair.ext.svc.cloud.CloudControlResult;
import com.baidu.bair.ext.svc.cloud.CloudRequester;
import com.baidu.bair.ext.svc.cloud.CloudRequester.CloudRequest;
import com.baidu.bair.ext.svc.cloud.CloudRequester.CloudResultCallback;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.ext.svc.download.DownloadProvider;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.ext.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CloudControllerImpl implements CloudRequester {
    /**
     * One send attempt. Every scheduleRequest call creates a fresh task. Its controller field is
     * the enclosing instance, and ResponseListener reaches the controller's state through it.
     */
    final class RequestTask implements Runnable {
        final CloudControllerImpl controller;

        RequestTask(CloudControllerImpl controller2) {
            this.controller = controller2;
        }

        @Override
        public final void run() {
            // The lock is on the class, so this fetch runs under one lock shared by all
            // controllers.
            if (CloudControllerImpl.this.rpcService == null) {
                synchronized (CloudControllerImpl.class) {
                    if (CloudControllerImpl.this.rpcService == null) {
                        CloudControllerImpl.this.rpcService = ServiceManager.SingletonHolder.getInstance().getRpcService();
                    }
                }
            }
            // With no RPC service, each request is counted under 1001 and the task returns without
            // scheduling a retry, so the loop stops here.
            if (CloudControllerImpl.this.rpcService == null) {
                CloudControlLogger.log("send cloudcontrol request failed : cannot get RpcService");
                StatCounter.getInstance().addCount(1001, CloudControllerImpl.this.requests.size());
                StatCounter.getInstance().resetAndReport();
                return;
            }
            DownloadClient client = CloudControllerImpl.this.rpcService
                    .createClient(CloudControllerImpl.this.entry.config);
            ResponseListener callback = new ResponseListener(this);
            if (!CloudControllerImpl.this.canceled) {
                // Waits 10000 ms. A null id means the send failed, and a retry is scheduled after
                // the loop interval. The id is kept under the controller's lock, which the
                // ResponseListener takes to match it, so a reply quicker than this still matches.
                synchronized (CloudControllerImpl.this) {
                    CloudControllerImpl.this.requestId = client.download(CloudControlService.protocolVersion,
                            CloudControllerImpl.this.buildRequestBytes(), CloudControllerImpl.this.netType, callback, 10000L);
                }
                // A failed send counts each request under 1001, and a successful one counts each
                // under 1000. For example, three stored requests add 3 to the chosen counter.
                if (CloudControllerImpl.this.requestId == null) {
                    CloudControlLogger.log("send cloudcontrol request failed : RpcController send failed");
                    StatCounter.getInstance().addCount(1001, CloudControllerImpl.this.requests.size());
                    StatCounter.getInstance().resetAndReport();
                    // Retries use the loop interval. The request interval only delays the first
                    // send, from query.
                    CloudControllerImpl.this.scheduleRequest(loopIntervalMs);
                } else {
                    CloudControlLogger.log("send cloudcontrol request success");
                    StatCounter.getInstance().addCount(1000, CloudControllerImpl.this.requests.size());
                    StatCounter.getInstance().resetAndReport();
                }
            } else {
                CloudControlLogger.log("send cloudcontrol request failed : cloudcontrol has been canceled");
            }
        }
    }

    CloudControlService.CloudControllerEntry entry;
    /**
     * Non-null while a query is active. query refuses a second call until ResponseListener ends
     * the loop and sets it back to null.
     */
    CloudResultCallback listener = null;
    /**
     * Requests are keyed by their errorCode field, so two requests with the same errorCode keep
     * only the later one. ResponseListener looks them up by result type.
     */
    Map requests;
    private CloudControlService owner;
    int loopIntervalMs;
    private int netType;
    /**
     * Id of the last sent request, written under this object's lock. ResponseListener drops
     * replies that carry any other id.
     */
    String requestId = null;
    private DownloadProvider rpcService = null;
    private int requestIntervalMs;
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Set to true when the listener asks to stop. After that, scheduleRequest and RequestTask send
     * nothing more.
     */
    Boolean canceled = Boolean.valueOf(false);
    private ScheduledFuture pendingFuture;

    CloudControllerImpl(CloudControlService.CloudControllerEntry entry, CloudControlService owner) {
        this.requests = new HashMap();
        this.entry = entry;
        this.owner = owner;
        this.scheduler = this.owner.scheduler;
    }

    /**
     * Schedules a new RequestTask after delay milliseconds unless the loop was canceled. The check
     * and the scheduling share this object's lock with query and with the send.
     */
    void scheduleRequest(int delay) {
        synchronized (this) {
            if (this.canceled.booleanValue()) {
                CloudControlLogger.log("send cloudcontrol request failed : cloudcontrol has been canceled");
            } else {
                this.pendingFuture = this.scheduler.schedule(new RequestTask(this), (long) delay, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public final Boolean query(List requestList, int requestInterval, int loopInterval, CloudResultCallback listener) {
        Boolean boolTrue;
        synchronized (this) {
            if (listener == null) {
                CloudControlLogger.log("execute cloudcontrol check failed : listener cannot be null");
                StatCounter.getInstance().addCount(1001, requestList.size());
                StatCounter.getInstance().resetAndReport();
                boolTrue = Boolean.valueOf(false);
            } else if (this.listener != null) {
                CloudControlLogger.log("execute cloudcontrol check failed : cannot execute check more than once");
                StatCounter.getInstance().addCount(1001, requestList.size());
                StatCounter.getInstance().resetAndReport();
                boolTrue = Boolean.valueOf(false);
            } else {
                // The fixed netType goes through the same DownloadUtil checks as the list and the
                // hub's appId and appVersion. All checks run before any field is set.
                int netType = 4094;
                DownloadUtil.checkNotNull(requestList);
                DownloadUtil.checkIntBits(netType);
                DownloadUtil.checkNotNull(ServiceManager.SingletonHolder.getInstance().hub.appId);
                DownloadUtil.checkNotNull(ServiceManager.SingletonHolder.getInstance().hub.appVersion);
                // Keep both intervals within their allowed ranges
                if (requestInterval < 5000) {
                    requestInterval = 5000;
                }
                if (requestInterval > 86400000) {
                    requestInterval = 86400000;
                }
                if (loopInterval < 60000) {
                    loopInterval = 60000;
                }
                if (loopInterval > 86400000) {
                    loopInterval = 86400000;
                }

                Iterator it = requestList.iterator();
                while (it.hasNext()) {
                    CloudRequest request = (CloudRequest) it.next();
                    this.requests.put(request.errorCode, request);
                }
                this.listener = listener;
                this.requestIntervalMs = requestInterval;
                this.loopIntervalMs = loopInterval;
                this.netType = netType;
                // Clearing canceled lets a new query restart a loop that ResponseListener ended
                // earlier.
                this.canceled = Boolean.valueOf(false);
                scheduleRequest(requestInterval);
                CloudControlLogger.log("execute cloudcontrol check success : requestListLength = " + requestList.size()
                        + " netType = " + netType);
                boolTrue = Boolean.valueOf(true);
            }
        }
        return boolTrue;
    }

    /**
     * Builds the body {"h": header, "l": requests}. The header comes from the ServiceManager hub.
     * Each request's tid is read from LocalChangeManager under
     * "CloudControl_<appKey>_<errorCode>", using this controller's own appKey, and defaults to 0.
     * For appKey "k" and errorCode 7, the key is "CloudControl_k_7".
     */
    byte[] buildRequestBytes() {
        AppInfo config = ServiceManager.SingletonHolder.getInstance().hub;
        int channelId = 0;
        // A non-numeric appId leaves the id at 0: "123" gives 123, "abc" gives 0.
        try {
            channelId = Integer.parseInt(config.appId);
        } catch (NumberFormatException e) {
        }
        JSONObject header = new JSONObject();
        JSONArray list = new JSONArray();
        JSONObject container = new JSONObject();
        try {
            header.put("id", channelId);
            header.put("sid", config.subId);
            header.put("ver", config.appVersion);
            header.put("al", config.alias == null ? "" : config.alias);

            Iterator it = this.requests.values().iterator();
            while (it.hasNext()) {
                CloudRequest request = (CloudRequest) it.next();
                JSONObject object = new JSONObject();
                object.put("t", request.errorCode);
                // s carries retryCount, which ResponseListener replaces with each accepted
                // result's version before the next round.
                object.put("s", request.retryCount);
                object.put("ex0", request.message);
                StringBuilder sb = new StringBuilder();
                sb.append("CloudControl_").append(this.entry.config.appKey).append("_")
                        .append(String.valueOf(request.errorCode));
                long transactionId = LocalChangeManager.getInstance().getLong(
                        sb.toString(), 0L);
                object.put("tid", String.valueOf(transactionId));
                list.put(object);
            }
            container.put("h", header);
            container.put("l", list);
        } catch (JSONException e) {
            CloudControlLogger.log("send cloudcontrol request failed : createRequestListBytes failed");
            StatCounter.getInstance().addCount(1001, requests.size());
            StatCounter.getInstance().addCount(5000, 1);
            StatCounter.getInstance().resetAndReport();
            BairFacade.getInstance().reportError(
                    e);
        }
        return container.toString().getBytes();
    }

    /**
     * Decodes the "r" array into CloudControlResult objects. It returns null when "r" is missing,
     * and ResponseListener handles that as a server error.
     */
    List parseResponse(byte[] content) {
        List resultList = new ArrayList();
        try {
            JSONObject container = new JSONObject(new String(content));
            JSONArray list = container.optJSONArray("r");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    CloudControlResult result = new CloudControlResult(list.getJSONObject(i));
                    resultList.add(result);
                    // For each accepted result, the transactionId is saved under the same key
                    // buildRequestBytes reads, so the next request sends it as tid.
                    if (result.result == 1) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("CloudControl_").append(this.entry.config.appKey).append("_")
                                .append(String.valueOf(result.type));
                        LocalChangeManager.getInstance().putLong(
                                sb.toString(),
                                result.transactionId);
                    }
                }
            } else {
                resultList = null;
            }
        } catch (JSONException e) {
            CloudControlLogger.log("cloudcontrol response failed : createResultList failed");
            StatCounter.getInstance().addCount(4000, requests.size());
            StatCounter.getInstance().addCount(5000, 1);
            StatCounter.getInstance().resetAndReport();
            BairFacade.getInstance().reportError(
                    e);
        }
        return resultList;
    }
}
