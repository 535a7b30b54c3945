/*
 * Drives an app self-update. startCheck posts a CheckTask that sends a check request, and
 * RpcListener parses the reply into a SessionInfo that is published to the downloader session.
 * startDownload posts a DownloadTask, and DownloadListener compares the downloaded APK's signature
 * with the running app's before reporting completion; installApk then hands the file to the system
 * installer. checkLock guards check state and downloadLock guards download state, and each running
 * flag allows only one task of its kind at a time. The constructor does not set rpcClient,
 * downloadClient, downloader, handler, checkLock, downloadLock, checkKey or updateInfo, so they
 * must be assigned before the start methods or callbacks run.
 */
package com.baidu.bair.impl.svc.version.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.baidu.bair.ext.base.util.ContextUtil;
import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;
import com.baidu.bair.ext.svc.storage.StorageManager;
import com.baidu.bair.ext.svc.g.response.Checker;
import com.baidu.bair.ext.svc.g.response.Session;
import com.baidu.bair.impl.util.DownloadUtil;
import com.baidu.bair.impl.base.util.SignatureUtil;
import com.baidu.bair.impl.codec.CryptoUtil;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;
import com.baidu.bair.impl.svc.services.update.UpdateStatus;
import com.baidu.bair.impl.svc.userknrl.config.ConfigHolder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

			/**
	 * 版本更新核心功能类
	 */
public final class VersionUpdater implements Checker {

    // check info
    public DownloadClient rpcClient;
    /**
     * Id returned by rpcClient for the outstanding check; cleared to null when a result or cancel
     * arrives.
     */
    String checkTaskId;
    RpcListener rpcCallback;
    /**
     * Guards checkRunning, checkCancelled, checkTaskId and loop scheduling; CheckTask and
     * RpcListener lock it as well.
     */
    public Object checkLock;
    /**
     * True from startCheck until the final result or a cancel; while it is set, a second
     * startCheck returns false.
     */
    public boolean checkRunning;
    int checkType;
    String checkExtra;
    /**
     * A value above 0 re-posts checkRunnable that many milliseconds after each result; startCheck
     * always sets -1, so a check it starts runs once.
     */
    int checkLoopMs;
    /**
     * Key under which the server's last tid is persisted through LocalChangeManager and read back
     * into the next request body.
     */
    public String checkKey;
    /**
     * When true, the next check result clears it, stops the session and neither publishes nor
     * loops.
     */
    public boolean checkCancelled;
    /**
     * Session that receives start, progress, result and completion notices from the tasks and both
     * listeners.
     */
    public Session downloader;
    /**
     * Kept so the loop case can re-post the same CheckTask with postDelayed.
     */
    Runnable checkRunnable;

    // download info
    String downloadUrl;
    String downloadPath;
    /**
     * Copied from DATA_NETTYPE by startDownload and passed to the storage config by DownloadTask.
     */
    int downloadNetType;
    String downloadTaskId;
    public StorageManager downloadClient;
    /**
     * True from startDownload until DownloadListener handles success, failure or cancel.
     */
    public boolean downloading;
    public Object downloadLock;
    DownloadListener downloadCallback;
    /**
     * When true, the next download outcome clears it and cancels the session instead of sending
     * the normal session notice; progress updates also stop while it is set.
     */
    boolean downloadCancelled;

    // system
    Context context;
    public Handler handler;

    // result
    public ConfigHolder.ServiceConfig updateInfo;

    /**
     * 构造函数.
     * 
     * @param context
     *            Android Context
     */
    public VersionUpdater(Context context) {
        VersionLogger.logInfo("VersionUpdater");
        this.context = context;
        // Both listeners are inner classes, so they read and write this updater's fields directly.
        this.rpcCallback = new RpcListener();
        this.downloadCallback = new DownloadListener();
    }

    /**
     * Returns false without changes if a check is already running. Otherwise it marks the check
     * running, fixes type 1, no extra rule and loop -1, and posts a CheckTask, so the request is
     * sent on the handler's thread rather than here.
     */
    @Override
    public boolean startCheck() {
        boolean result = true;
        synchronized (checkLock) {
            if (checkRunning) {
                VersionLogger.logInfo("check,task put failed,task exist,type = " + checkType + ",ex0 = "
                        + checkExtra + ",loopms = " + checkLoopMs);
                result = false;
            } else {
                checkRunning = true;
                int type = CHECK_TYPE_OP;
                String extra = null;
                int loopMs = -1;
                VersionLogger.logInfo("check,put new check task, type = " + type + ",ex0 = "
                        + extra + ",loopms = " + loopMs);
                checkType = type;
                checkExtra = extra;
                checkLoopMs = loopMs;
                VersionLogger.logInfo("check,init task, type = " + checkType + ",ex0 = "
                        + checkExtra + ",loopms = " + checkLoopMs);
                checkRunnable = new CheckTask(this);
                handler.post(checkRunnable);
            }
            return result;
        }
    }

    /**
     * Returns false if a download is in progress. Otherwise, under downloadLock, it checks url and
     * path for null, stores them with the net type and posts a DownloadTask.
     */
    @Override
    public boolean startDownload(String url, String path) {
        boolean result = true;
        synchronized (downloadLock) {
            if (downloading) {
                VersionLogger.logInfo("download task put fail,task " + downloadTaskId + " exist,url = "
                        + downloadUrl + ",path = " + downloadPath);
                result = false;
            } else {
                downloading = true;
                DownloadUtil.checkNotNull(url);
                DownloadUtil.checkNotNull(path);
                DownloadUtil.checkIntBits(DATA_NETTYPE);
                VersionLogger.logInfo("download,put new down task, url = " + url + ",path = "
                        + path + ",net = " + DATA_NETTYPE);
                downloadUrl = url;
                downloadPath = path;
                downloadNetType = DATA_NETTYPE;
                handler.post(new DownloadTask(this));
            }
            return result;
        }
    }

    /**
     * Counts the attempt, then starts an ACTION_VIEW intent on a file Uri with the APK MIME type,
     * handing installation to the system. It returns true once the activity is started, not when
     * installation finishes.
     */
    @Override
    public boolean installApk(String fileName) {
        DownloadUtil.checkNotNull(fileName);
        StatCounter.countEvent("3000");
        VersionLogger.logInfo("install,path: " + fileName + ",type:" + 3);
        Context context = this.context;
        Uri uri = Uri.fromFile(new File(fileName));
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(0x10000000);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
        StatCounter.countEvent("3100");
        return true;
    }

    /**
     * The only check type startCheck uses.
     */
    private static final int CHECK_TYPE_OP = 1;

    /**
     * Net type for the download, checked with checkIntBits before use; CheckTask passes the same
     * value for the check request.
     */
    private static final int DATA_NETTYPE = 4094;

    // rpc result codes
    private static final int RPC_STATUS_SUCCESS = 0;

    /**
     * Result codes handled by RpcListener.onData; any code not listed in its switch, such as 5, is
     * ignored apart from the counts flush.
     */
    private static final int ERROR_RPC_TIMEOUT = 1;

    private static final int ERROR_RPC_NORESPONSE = 2;

    private static final int ERROR_RPC_INTERRUPT = 3;

    private static final int RPC_STATUS_CANCEL = 4;

    private static final int ERROR_RPC_OTHER = 6;

    // download error codes
    private static final int ERROR_DOWNLOAD_INTERRUPT = 1;

    /**
     * Error codes read from StorageEntry.errorCode in onFailure, where they are mapped to log
     * messages; any other code logs as unknown.
     */
    private static final int ERROR_DOWNLOAD_TIMEOUT = 2;

    private static final int ERROR_DOWNLOAD_RESPONSE = 3;

    private static final int ERROR_DOWNLOAD_IO = 4;

    private static final int ERROR_DOWNLOAD_NETTYPE = 5;

    private static final int ERROR_DOWNLOAD_INVALID = 6;

    private static final int ERROR_DOWNLOAD_INVALID_URL = 7;

    /**
     * Receives the result of the check request and decides, under checkLock, what the session is
     * told.
     */
    final class RpcListener implements DownloadCallback {
        private RpcListener() {
        }

        /**
         * Returns false only when a user cancel was pending, after stopping the session. Otherwise
         * it returns true, either re-posting the check after checkLoopMs when that is positive or
         * clearing checkRunning when it is not. Example: checkLoopMs -1 clears checkRunning and
         * returns true.
         */
        private boolean onCheckStateChange() {
            boolean result = false;
            VersionLogger.logInfo("check state change wait for lock");
            synchronized (checkLock) {
                VersionLogger.logInfo("check state change enter");
                // Cleared first because the request this id named has finished.
                checkTaskId = null;
                if (checkCancelled) {
                    checkCancelled = false;
                    checkRunning = false;
                    result = false;
                    VersionLogger.logInfo("check task cancel by user");
                    downloader.stop();
                } else {
                    if (checkLoopMs > 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (result) {
                        VersionLogger.logInfo("put check loop task ,start after " + checkLoopMs);
                        handler.postDelayed(checkRunnable, checkLoopMs);
                    } else {
                        VersionLogger.logInfo("not loop task -->not working ");
                        checkRunning = false;
                    }
                    result = true;
                }
                return result;
            }
        }

        /**
         * Builds the SessionInfo from the reply's r object. valid is false when e is non-zero,
         * when s is 0, when the URL cannot be decoded or when a key is missing. When s is
         * non-zero, the tid is stored in updateInfo and persisted under checkKey before the other
         * fields are read, so a later JSON error still leaves the new tid saved.
         */
        private Session.SessionInfo parseRpcResponse(String content) {
            Session.SessionInfo info = new Session.SessionInfo();
            try {
                JSONObject json = new JSONObject(content);
                JSONObject apk = json.getJSONObject("r");
                if (apk == null) {
                    VersionLogger.logInfo("rpc listener parser,apk json object is null,info:" + content);
                    info.valid = false;
                } else {
                    int e = apk.getInt("e");
                    if (e != 0) {
                        VersionLogger.logInfo("rpc listener parser,e!=0");
                        info.valid = false;
                    } else {
                        int s = apk.getInt("s");
                        if (s == 0) {
                            VersionLogger.logInfo("rpc listener parser,s==0,do not need update");
                            info.valid = false;
                        } else {
                            int tid = apk.getInt("tid");
                            VersionLogger.logInfo("rpc listener parser,tid:" + tid);
                            updateInfo.version = Integer.toString(tid);
                            // path receives the current time in milliseconds as a string.
                            updateInfo.path = Long.toString(System.currentTimeMillis());
                            LocalChangeManager.getInstance().putInt(checkKey, tid);
                            String url;
                            try {
                                url = URLDecoder.decode(apk.getString("u"), "UTF-8");
                            } catch (UnsupportedEncodingException uee) {
                                uee.printStackTrace();
                                VersionLogger.logError("rpc listener parser,url decode exception,"
                                                                        + uee.getMessage());
                                info.valid = false;
                                return info;
                            }
                            info.valid = true;
                            String hash = apk.getString("h");
                            long time = apk.getLong("t");
                            int size = apk.getInt("sz");
                            int installType = apk.getInt("it");
                            String version = apk.getString("v");
                            // d is decoded through CryptoUtil before it becomes the description.
                            String description = new String(CryptoUtil.decode(apk.getString("d").getBytes()));
                            info.hash = hash;
                            info.time = time;
                            info.size = size;
                            info.installType = installType;
                            info.version = version;
                            info.description = description;
                            info.url = url;
                            info.type = 1;
                        }
                    }
                }
            } catch (JSONException e) {
                VersionLogger.logError("rpc listener parser,exception," + e.getMessage());
                info.valid = false;
                e.printStackTrace();
            }
            return info;
        }

        /**
         * Flushes event counts first, then handles the code. Failure codes count a failure and
         * pause the session. Success publishes the parsed reply, or pauses the session when the
         * body is null. Cancel resets the check state and stops the session. In the first two
         * cases onCheckStateChange runs first, and when it returns false the session has already
         * been stopped, so no further notice is sent.
         */
        @Override
        public void onData(String taskID, int code, byte[] result) {
            StatCounter.reportCounts();
            switch (code) {
            case ERROR_RPC_TIMEOUT:
            case ERROR_RPC_NORESPONSE:
            case ERROR_RPC_INTERRUPT:
            case ERROR_RPC_OTHER:
                VersionLogger.logInfo("rpc listener fail");
                StatCounter.countEvent("1200");
                boolean exist = onCheckStateChange();
                String msg;
                switch (code) {
                case ERROR_RPC_TIMEOUT:
                    msg = "RpcNetTimeout";
                    break;
                case ERROR_RPC_NORESPONSE:
                    msg = "RpcResponseError";
                    break;
                case ERROR_RPC_INTERRUPT:
                    msg = "RpcNetInterrupt";
                    break;
                case ERROR_RPC_OTHER:
                    msg = "RpcOtherError";
                    break;
                default:
                    msg = "RpcDefaultError";
                }
                VersionLogger.logInfo("rpc listener error:" + msg);
                if (exist) {
                    downloader.pause();
                }
                break;
            case RPC_STATUS_SUCCESS:
                VersionLogger.logInfo("rpc listener success");
                exist = onCheckStateChange();
                if (result == null) {
                    VersionLogger.logError("rpc listener success,result is null");
                    if (exist) {
                        downloader.pause();
                    }
                    StatCounter.countEvent("1200");
                } else {
                    String resultStr = new String(result);
                    VersionLogger.logInfo("rpc listener success,result is " + resultStr);
                    if (exist) {
                        // A reply that parses as invalid is still published with valid false and
                        // still counted as a success event.
                        downloader.publishResult(parseRpcResponse(resultStr));
                    }
                    StatCounter.countEvent("1100");
                }
                break;
            case RPC_STATUS_CANCEL:
                VersionLogger.logInfo("rpc listener cancel");
                StatCounter.countEvent("1300");
                // The state is cleared here directly rather than through onCheckStateChange, so no
                // loop is re-posted after a cancel.
                synchronized (checkLock) {
                    checkCancelled = false;
                    checkRunning = false;
                    checkTaskId = null;
                }
                VersionLogger.logInfo("rpc listener cancel");
                downloader.stop();
                break;
            }
            return;
        }

    }

    /**
     * Receives storage callbacks for the APK download and turns them into session notices and
     * UpdateStatus reports.
     */
    final class DownloadListener implements StorageListener {
        /**
         * Returns false only when a user cancel was pending, after cancelling the session. In
         * every case it clears downloading so startDownload can run again.
         */
        private boolean onDownloadStateChange() {
            boolean result = false;
            synchronized (downloadLock) {
                VersionLogger.logInfo("down state change enter");
                downloadTaskId = null;
                if (downloadCancelled) {
                    downloadCancelled = false;
                    downloading = false;
                    result = false;
                    VersionLogger.logInfo("down task cancel by user");
                    downloader.cancel();
                } else {
                    result = true;
                    downloading = false;
                }
                return result;
            }
        }

        @Override
        public void onRemoved(StorageEntry entry) {
        }

        @Override
        public void onStart(StorageEntry entry) {
            VersionLogger.logInfo("download listener start");
            downloader.resume();
        }

        /**
         * Compares the Base64 form of the running app's signature with that of the downloaded APK,
         * and skips the comparison when the app is debuggable. A match completes the session with
         * the file path and reports SUCCESS; anything else, including null on either side, fails
         * the session and reports FAILURE.
         */
        @Override
        public void onSuccess(StorageEntry entry) {
            boolean exist = onDownloadStateChange();
            VersionLogger.logInfo("download listener success," + entry.path);
            String apkBase64 = SignatureUtil.toBase64(
                    ContextUtil.getSignature(context));
            String apkFileBase64 = SignatureUtil.toBase64(
                    SignatureUtil.getApkSignature(context, entry.path));
            VersionLogger.logInfo("SELF SIGN BASE64:" + apkBase64);
            VersionLogger.logInfo("APK SIGN BASE64:" + apkFileBase64);
            boolean checkResult;
            if (SignatureUtil.isDebuggable(context)) {
                VersionLogger.logInfo("DEBUG : do not check signature");
                checkResult = true;
            } else if (apkFileBase64 != null && apkBase64 != null
                    && apkFileBase64.equals(apkBase64)) {
                VersionLogger.logInfo("signature matches");
                checkResult = true;
            } else {
                VersionLogger.logInfo("signature not matches");
                checkResult = false;
            }

            if (checkResult) {
                if (exist) {
                    downloader.complete(entry.path);
                }
                StatCounter.countEvent("2100");
                // updateInfo.url is overwritten with the current time in milliseconds before the
                // report.
                updateInfo.url = Long.toString(System.currentTimeMillis());
                updateInfo.priority = UpdateStatus.SUCCESS;
                UpdateStatus.getInstance().report(updateInfo);
            } else {
                if (exist) {
                    downloader.fail();
                }
                StatCounter.countEvent("2200");
                updateInfo.url = Long.toString(System.currentTimeMillis());
                updateInfo.priority = UpdateStatus.FAILURE;
                UpdateStatus.getInstance().report(updateInfo);
            }
            // Counts are flushed after this outcome's event is counted, so the report includes it.
            StatCounter.reportCounts();
        }

        /**
         * Maps entry.errorCode to a log message, fails the session unless a cancel was pending,
         * and reports FAILURE with a timestamp, as a signature mismatch does in onSuccess.
         */
        @Override
        public void onFailure(StorageEntry entry) {
            boolean exist = onDownloadStateChange();
            String msg;
            switch (entry.errorCode) {
            default:
                msg = "DownloadUnknowError";
                break;

            case ERROR_DOWNLOAD_INVALID_URL:
                msg = "DownloadInvalidUrl";
                break;

            case ERROR_DOWNLOAD_TIMEOUT:
                msg = "DownloadNetwrokTimeout";
                break;

            case ERROR_DOWNLOAD_INTERRUPT:
                msg = "DownloadNetwrokInterrupt";
                break;

            case ERROR_DOWNLOAD_IO:
                msg = "DownloadIOError";
                break;

            case ERROR_DOWNLOAD_RESPONSE:
                msg = "DownloadResponseError";
                break;

            case ERROR_DOWNLOAD_NETTYPE:
                msg = "DownloadNettypeError";
                break;

            case ERROR_DOWNLOAD_INVALID:
                msg = "DownloadTaskInvalied";
                break;
            }
            VersionLogger.logError("download listener faile," + msg);
            if (exist) {
                downloader.fail();
            }
            StatCounter.countEvent("2200");
            updateInfo.url = Long.toString(System.currentTimeMillis());
            updateInfo.priority = UpdateStatus.FAILURE;
            UpdateStatus.getInstance().report(updateInfo);
            StatCounter.reportCounts();
        }

        /**
         * Reports CANCELLED. When a user cancel was pending, onDownloadStateChange has already
         * cancelled the session, so it is not cancelled a second time.
         */
        @Override
        public void onCancel(StorageEntry entry) {
            boolean exist = onDownloadStateChange();
            VersionLogger.logInfo("download listener cancel," + entry.path);
            if (exist) {
                downloader.cancel();
            }
            StatCounter.countEvent("2300");
            updateInfo.url = Long.toString(System.currentTimeMillis());
            updateInfo.priority = UpdateStatus.CANCELLED;
            UpdateStatus.getInstance().report(updateInfo);
            StatCounter.reportCounts();
        }

        /**
         * Progress is forwarded to the session only while no cancel is pending.
         */
        @Override
        public void onProgress(StorageEntry entry) {
            if (!downloadCancelled) {
                downloader.updateProgress(entry.downloaded, entry.total, entry.speed);
            }
        }

        private DownloadListener() {
        }

    }

}
