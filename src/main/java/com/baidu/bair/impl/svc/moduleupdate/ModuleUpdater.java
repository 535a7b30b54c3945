/*
 * Runs a repeating update cycle for one app's modules. start posts a CheckTask after delayMs; the
 * task sends the check rpc and keeps its tag in rpcTag. RpcListener parses a matching reply into
 * modules and reuses files already on disk. It starts downloads for the rest and maps each
 * download tag to its module id. DownloadListener settles modules one by one; the callback that
 * settles the last one calls notifyComplete to report to the callback and UpdateStatus, then
 * scheduleNext posts the next check after loopMs. working, cancelling, rpcTag and finishedCount
 * are changed under lock; cancelling, when set, ends the cycle at the next callback instead of
 * scheduling another.
 */
package com.baidu.bair.impl.svc.moduleupdate;

import android.content.Context;
import android.os.Handler;

import com.baidu.bair.ext.svc.download.DownloadCallback;
import com.baidu.bair.ext.svc.download.DownloadClient;
import com.baidu.bair.ext.svc.g.request.Finishable;
import com.baidu.bair.ext.svc.g.request.ResultCallback;
import com.baidu.bair.ext.svc.storage.StorageConfig;
import com.baidu.bair.ext.svc.storage.StorageEntry;
import com.baidu.bair.ext.svc.storage.StorageListener;
import com.baidu.bair.ext.svc.storage.StorageManager;
import com.baidu.bair.impl.util.FileHashUtil;
import com.baidu.bair.impl.svc.qualitycache.Dispatcher;
import com.baidu.bair.impl.svc.services.ServiceManager;
import com.baidu.bair.impl.svc.services.update.UpdateStatus;
import com.baidu.bair.impl.svc.userknrl.config.ConfigHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModuleUpdater implements Finishable {
    
    /**
     * Client for the check rpc; CheckTask sends each request through it.
     */
    DownloadClient rpcClient;
    /**
     * Storage service that downloads module files and reports back to downloadListener.
     */
    StorageManager downloader;
    private Context context;
    ConfigHolder.ServiceConfig requestInfo;
    
    // 模块的集合
    HashMap modules = new HashMap();
    /**
     * Download callbacks look up this map before they take lock. It is cleared before each round
     * of downloads and again once every module has settled.
     */
    Map tagToModule = new ConcurrentHashMap(); // tag to module id
    
    /**
     * Sent with each check and also names the cache folder MD/<updateVersion>/. It moves to
     * newVersion only when a round succeeds for every module.
     */
    int updateVersion;
    String extInfo;
    int delayMs;
    int loopMs;
    
    int netType;
    /**
     * Tag of the rpc still pending, or null. Replies carrying any other tag only flush statistics.
     */
    String rpcTag;
    String appTag;
    
    Handler handler;
    private Runnable checkTask;
    RpcListener rpcListener;
    DownloadListener downloadListener;
    /**
     * maxVersion from the last parse that needed an update; notifyComplete passes it to the
     * callback.
     */
    private Integer newVersion;
    /**
     * Modules settled in this round, whether reused, rejected for a bad url or finished by a
     * download callback. The round ends when this equals modules.size().
     */
    private int finishedCount;
    Object lock;
    ResultCallback callback;
    /**
     * True from start until a cycle ends without a next check; while it is true, start refuses.
     */
    boolean working = false;
    boolean cancelling = false;

    /**
     * Handles the check rpc's reply: result 0 is success, 4 is cancel and any other value is
     * failure.
     */
    final class RpcListener implements DownloadCallback {
        @Override
        public final void onData(String tag, int result, byte[] data) {
            StatCounter.StatMerger merger;
            switch (result) {
            case 0:
                StatCounter.increment("4100");            
                break;
            case 4:
                StatCounter.increment("4300");
                break;
            default:
                StatCounter.increment("4200");
                break;
            }
            // 推送信息
            ModuleLog.logInfo("push quality data");
            // Statistics are flushed on every reply, even a stale one. The snapshot is zeroed at
            // the source and wrapped in a StatMerger for the Dispatcher.
            StatCounter psc = StatCounter.InstanceHolder.INSTANCE;
            merger = psc.new StatMerger();
            HashMap tmp = psc.collectAndReset();
            merger.values = tmp;
            Dispatcher.Holder.get().dispatch(merger);
            
            // 业务逻辑
            if(!tag.equals(rpcTag)) {
                return;
            }
            synchronized(lock) {
                // Clearing the tag means a second reply with the same tag fails the check above
                // and changes nothing.
                rpcTag = null;
                if(cancelling) {
                    working = false;
                    cancelling = false;
                    ModuleLog.logInfo("rpc cb, canceling -> no task");
                    return;
                }
                
                switch(result) {
                    case 0:
                        // Stays true when no download was started, so the round ends here with
                        // scheduleNext. It becomes false when downloads are pending; the last
                        // download callback then schedules the next check.
                        boolean checkdownload = true;
                        if (data == null) {
                            ModuleLog.logError("rpc listener,rpc success,result is null");
                        } else {
                            String json = new String(data);
                            ModuleLog.logInfo("rpc listener,rpc success,json:" + json);
                            if(!parseModules(json)) {
                                ModuleLog.logInfo("rpc listener,rpc success,do need update");
                            } else {
                                ModuleLog.logInfo("moduleDownload");
                                StatCounter.increment("6000");
                                // Reset before the loop, because the entries settled inside the
                                // loop count toward this round's finishedCount.
                                tagToModule.clear(); // 开始下载
                                finishedCount = 0;
                                for(Map.Entry mEntry : (Set<Map.Entry>)modules.entrySet()) {
                                    String path = null;
                                    String url = ((ModuleEntry) mEntry.getValue()).url;
                                    // The file name is the part after the last '/'. Example: url
                                    // "a/b/mod.zip" is stored at
                                    // <cache>/MD/<updateVersion>/mod.zip. A url with no '/' is
                                    // settled at once with status 2.
                                    int index = url.lastIndexOf("/");
                                    if (index == -1) {
                                        
                                    } else {
                                        String fName = url.substring(index + 1);
                                        path = ServiceManager.SingletonHolder.getInstance().getCacheDirectory() + "/MD/" + updateVersion + "/";
                                        File file = new File(path);
                                        if(!file.exists()) {
                                            file.mkdirs();
                                        }
                                        path = path + fName;
                                    }
                                    if(path == null) {
                                        finishedCount ++;
                                        ((ModuleEntry) mEntry.getValue()).setResult(2, "url to file failed");
                                        ModuleLog.logError("moduleDownload,url to path error : " + path);
                                        continue;
                                    }
                                    // A file module (dataType 1) already on disk, whose md5
                                    // matches the server's ignoring case, is reused with status 1
                                    // and is not downloaded.
                                    if(1 == ((ModuleEntry) mEntry.getValue()).dataType) {
                                        File file = new File(path);
                                        if(file.exists()){
                                            ModuleLog.logInfo("--file " + path + "： exist");
                                            ModuleLog.logInfo("--file md5 :" + FileHashUtil.fileMd5(path));
                                            ModuleLog.logInfo("--server md5 :" + ((ModuleEntry) mEntry.getValue()).md5);
                                        } else {
                                            ModuleLog.logInfo("--file " + path + " not exist");
                                        }
                                        if(file.exists() && ((ModuleEntry) mEntry.getValue()).md5.compareToIgnoreCase(FileHashUtil.fileMd5(path)) == 0) {
                                            finishedCount ++;
                                            ((ModuleEntry) mEntry.getValue()).setResult(1, "file already exist");
                                            ((ModuleEntry) mEntry.getValue()).filePath = path;
                                            ModuleLog.logInfo("moduleDownload,file alredy exist,path:" + path + ",url:" + ((ModuleEntry) mEntry.getValue()).url);
                                            StatCounter.increment("7400");
                                            continue;
                                        }
                                    }
                                    // Every module left is downloaded with overwrite on, so a
                                    // stale file at the same path is replaced. A dataType 2 module
                                    // also carries its group.
                                    StorageConfig dc = new StorageConfig();
                                    dc.separate = true;
                                    dc.category = ((ModuleEntry) mEntry.getValue()).category;
                                    dc.priority = 1;
                                    dc.type = 1;
                                    if(2 == ((ModuleEntry) mEntry.getValue()).dataType) {
                                        dc.group = ((ModuleEntry) mEntry.getValue()).group;
                                        StatCounter.increment("7001");
                                    } else {
                                        StatCounter.increment("7002");
                                    }
                                    dc.overwrite = true;
                                    String dTag = downloader.download(((ModuleEntry) mEntry.getValue()).url, path, dc, downloadListener);
                                    // This mapping is the only way the download callbacks find
                                    // their module.
                                    tagToModule.put(dTag, ((ModuleEntry) mEntry.getValue()).moduleId);
                                    StatCounter.increment("7000");
                                    ModuleLog.logInfo("moduleDownload,start download ,path:" + path + ",url:" + ((ModuleEntry) mEntry.getValue()).url);
                                }
                                
                                // An empty map means every module was settled inside the loop, so
                                // the round completes here and not in DownloadListener.
                                if(tagToModule.isEmpty()) {
                                    ModuleLog.logInfo("rpc listener,rpc success,do not need download");
                                    notifyComplete(); // 回调客户
                                } else {
                                    checkdownload = false;
                                }
                           }
                        }
                        // 无下载任务 的当前轮次结束
                        if(checkdownload) {
                            ModuleLog.logInfo("rpc listener,rpc success,do not need download ,recheck");
                            scheduleNext();
                        }
                        break;
                    // A cancelled rpc schedules no further check.
                    case 4:
                        ModuleLog.logInfo("rpc listener,rpc cancel");
                        break;
                    default:
                        ModuleLog.logInfo("rpc listener,rpc fail");
                        scheduleNext();
                        break;
                }    
            }
        }
    }
    
    /**
     * Each of the three final callbacks (success, failure, cancel) sets the module's result and
     * bumps finishedCount under lock. The callback that brings finishedCount to modules.size()
     * ends the round.
     */
    final class DownloadListener implements StorageListener {
        @Override
        public final void onProgress(StorageEntry task) {}
        
        @Override
        public final void onSuccess(StorageEntry task) {
            StatCounter.increment("7100");
            ModuleLog.logInfo("download listener success," + task.path);
            // 找到模块并且设置
            Integer mId = (Integer)tagToModule.get(task.tag);
            if(mId == null) {
                ModuleLog.logError("download listener success,tag can not find," + task.path);
            } else {
                ModuleEntry me = (ModuleEntry)modules.get(mId);
                if(me == null) {
                    ModuleLog.logError("download listener success,module can not find," + task.path);
                } else {
                    // Content delivered in memory is checked by its bytes and kept as data
                    // (dataType 2); otherwise the file at task.path is checked and kept as
                    // filePath (dataType 1). A mismatch gives status 2.
                    if(task.data != null) {
                        String md5 = FileHashUtil.bytesMd5(task.data);
                        if(me.md5.compareToIgnoreCase(md5) == 0) {
                            me.data = task.data;
                            me.dataType = 2;
                            me.setResult(1, "Success data");
                        } else {
                            me.setResult(2, "data md5 check fail");
                            StatCounter.increment("7201");
                        }
                    } else {
                        String md5 = FileHashUtil.fileMd5(task.path);
                        if(me.md5.compareToIgnoreCase(md5) == 0) {
                            me.filePath = task.path;
                            me.dataType = 1;
                            me.setResult(1, "Success file");
                        } else {
                            me.setResult(2, "file md5 check fail");
                            StatCounter.increment("7201");
                        }
                    }
                    // 检查模块集合状态 并设置标志
                    synchronized(lock) {
                        finishedCount ++;
                        ModuleLog.logInfo("complete module ++");
                        // Example: three modules with one already on disk start the downloads at
                        // finishedCount 1. The second download callback raises it to 3 and
                        // completes the round.
                        if(finishedCount == modules.size()) {
                            if(cancelling) {
                                working = false;
                                cancelling = false;
                                ModuleLog.logInfo("downloadCompleteCheck canceling -> no task");
                            } else {
                             // 回调客户
                                notifyComplete();
                                scheduleNext();
                            }
                            // Cleared after the round, so a late callback with an old tag finds no
                            // module and only logs.
                            tagToModule.clear();
                        }
                    }
                }
            }
        }
        
        /**
         * Turns a storage error code into the message given to the module's failure result. Codes
         * outside 1–7, including 9, give "DownloadUnknowError".
         */
        private static String errorName(int errorcode) {
            String error = "DownloadUnknowError";
            switch (errorcode) {
                case 1:
                    error = "DownloadNetwrokInterrupt";
                    break;
                case 2:
                    error = "DownloadNetwrokTimeout";
                    break;
                case 3:
                    error = "DownloadResponseError";
                    break;
                case 4:
                    error = "DownloadIOError";
                    break;
                case 5:
                    error = "DownloadNettypeError";
                    break;
                case 6:
                    error = "DownloadTaskInvalied";
                    break;
                case 7:
                    error = "DownloadInvalidUrl";
                    break;
                case 9:
                default:
                    error = "DownloadUnknowError";
                    break;
            }
            return error;
        }
        
        @Override
        public final void onFailure(StorageEntry task) {
            StatCounter.increment("7200");
            ModuleLog.logInfo("download listener fail," + task.path);
            // 找到模块并且设置
            Integer mId = (Integer)tagToModule.get(task.tag);
            if(mId == null) {
                ModuleLog.logError("download listener fail,tag can not find," + task.path);
            } else {
                ModuleEntry me = (ModuleEntry)modules.get(mId);
                if(me == null) {
                    ModuleLog.logError("download listener fail,module can not find," + task.path);
                } else {
                    me.setResult(2, errorName(task.errorCode));
                    ModuleLog.logInfo("download listener fail," + errorName(task.errorCode));
                    // 检查模块集合状态 并设置标志
                    synchronized(lock) {
                        finishedCount ++;
                        ModuleLog.logInfo("complete module ++");
                        if(finishedCount == modules.size()) {
                            if(cancelling) {
                                working = false;
                                cancelling = false;
                                ModuleLog.logInfo("downloadCompleteCheck canceling -> no task");
                            } else {
                             // 回调客户
                                notifyComplete();
                                scheduleNext();
                            }
                            tagToModule.clear();
                        }
                    }
                }
            }            
        }
        
        @Override
        public final void onCancel(StorageEntry task) {
            StatCounter.increment("7300");
            ModuleLog.logInfo("download listener cancel," + task.path);
            // 找到模块并且设置
            Integer mId = (Integer)tagToModule.get(task.tag);
            if(mId == null) {
                ModuleLog.logError("download listener cancel,tag can not find," + task.path);
            } else {
                ModuleEntry me = (ModuleEntry)modules.get(mId);
                if(me == null) {
                    ModuleLog.logError("download listener cancel,module can not find," + task.path);
                } else {
                    // A cancelled download still counts as settled, so the round can finish.
                    me.setResult(3, "Cancel");
                    // 检查模块集合状态 并设置标志
                    synchronized(lock) {
                        finishedCount ++;
                        ModuleLog.logInfo("complete module ++");
                        if(finishedCount == modules.size()) {
                            if(cancelling) {
                                working = false;
                                cancelling = false;
                                ModuleLog.logInfo("downloadCompleteCheck canceling -> no task");
                            } else {
                             // 回调客户
                                notifyComplete();
                                scheduleNext();
                            }
                            tagToModule.clear();
                        }
                    }
                }
            }            
        }
        @Override
        public final void onRemoved(StorageEntry task) {}
        @Override
        public final void onStart(StorageEntry task) {}
    }
    
    public ModuleUpdater(Context context) {
        ModuleLog.logInfo("ModuleUpdater");
        this.context = context;
    }
    
    @Override
    public final boolean start() {
        ModuleLog.logInfo("start");
        synchronized(lock) {
            if(working) {
                ModuleLog.logInfo("start failed ,task exist");
                return false; // already started
            }
            // This CheckTask is kept so that scheduleNext reposts the same task for every later
            // round.
            checkTask = new CheckTask(this);
            handler.postDelayed(checkTask, delayMs);
            StatCounter.increment("1000");
            working = true;
            return true;
        }
    }
        
    /**
     * 下一轮任务
     */
    final void scheduleNext() {
        boolean check = loopMs > 0;
        if(check) {
            ModuleLog.logInfo("put loop check task ,start after " + loopMs);
            handler.postDelayed(checkTask, loopMs);
        } else {
            ModuleLog.logInfo("no loop check task ,-->not working " + loopMs);
            working = false;
        }
    }
    
    /**
     * Passes the reply to ProtocolCodec.parseResponse, counts the status it returns, and returns
     * true only for NEED_UPDATE_STATUS, storing pr.maxVersion. Every other status clears modules.
     */
    final boolean parseModules(String json) {
        ModuleLog.logInfo("moduleParser");
        ProtocolCodec.ParseResult pr = new ProtocolCodec.ParseResult();
        int errorCode = ProtocolCodec.parseResponse(appTag, json, pr , modules, requestInfo);
        switch (errorCode) {
        case ProtocolCodec.ERROR_PARSE_STATUS:
            StatCounter.increment("5100");
            break;
        case ProtocolCodec.NEED_UPDATE_STATUS:
            StatCounter.increment("5500");
            break;
        case ProtocolCodec.RESPONSE_DATA_ERROR_STATUS:
            StatCounter.increment("5200");
            break;
        case ProtocolCodec.NOUPDATE_STATUS:
            StatCounter.increment("5300");
            break;
        case ProtocolCodec.CONTENT_ERROR_STATUS:
            StatCounter.increment("5400");
            break;
        default:
            break;
        }
        if(ProtocolCodec.NEED_UPDATE_STATUS == errorCode) {
            newVersion = pr.maxVersion;
            return true;
        }
        modules.clear();
        return false;
    }
    
    /**
     * Builds one RequestInfo per module, keyed by the moduleId as a String. Error code 0 stands
     * for status 1 and 1 for any other status.
     */
    private void notifyComplete() {
        ModuleLog.logInfo("moduleComplete");
        HashMap modus = new HashMap();
        int successCount = 0;
        for(Map.Entry mEntry : (Set<Map.Entry>)modules.entrySet()) {
            ResultCallback.RequestInfo rInfo =
                new ResultCallback.RequestInfo(
                ((ModuleEntry)mEntry.getValue()).id,
                    ((ModuleEntry)mEntry.getValue()).name,
                    ((ModuleEntry)mEntry.getValue()).desc,
                    ((ModuleEntry)mEntry.getValue()).md5,
                    ((ModuleEntry)mEntry.getValue()).version,
                    ((ModuleEntry)mEntry.getValue()).group,
                    ((ModuleEntry)mEntry.getValue()).dataType,
                    ((ModuleEntry)mEntry.getValue()).transaction,
                    (((ModuleEntry)mEntry.getValue()).status == 1 ? 0 : 1), // err code =0 -succes
                    ((ModuleEntry)mEntry.getValue()).message,
                    ((ModuleEntry)mEntry.getValue()).filePath,
                    ((ModuleEntry)mEntry.getValue()).data
                   );
            modus.put(String.valueOf(((ModuleEntry)mEntry.getValue()).moduleId), rInfo);
            successCount = 1 == ((ModuleEntry)mEntry.getValue()).status ? successCount + 1 : successCount;
        }
        ModuleLog.logInfo("moduleComplete,call callback");
        // Example: 3 of 3 succeeded, so the next check sends newVersion; 2 of 3 succeeded, so the
        // next check asks again with the old version.
        if(modules.size() == successCount) {
            ModuleLog.logInfo("moduleComplete,update check updatenum from " + updateVersion  + " to " + newVersion);
            updateVersion = newVersion;
        } else {
            ModuleLog.logInfo("moduleComplete,not update check updatenum, count ok " + successCount + ",total " + modules.size());
        }
        callback.onResult(newVersion, modus);
        StatCounter.increment("8000");
        // NONE is tested first, so an empty module set reports NONE even though it counts as full
        // success above.
        if(successCount == 0) {
            requestInfo.priority = UpdateStatus.NONE;
        } else if(modules.size() == successCount) {
            requestInfo.priority = UpdateStatus.ALL;
        } else {
            requestInfo.priority = UpdateStatus.PARTIAL;
        }
        // The url field carries the report time in milliseconds as a string.
        requestInfo.url = Long.toString(System.currentTimeMillis());
        // 回调客户之后 丢给配置上报
        UpdateStatus.getInstance().report(requestInfo);
    }
    
}
