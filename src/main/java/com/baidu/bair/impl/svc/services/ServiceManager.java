/*
 * Sets up the Bair service framework once per process and then acts as its service registry. The
 * first initialize call checks the AppInfo and ClientOptions and stores them in the inherited
 * runtime and hub fields. It picks the mode from the process name, starts the request queue and
 * runs registerServices, which registers nine services under fixed "svc:" keys, calls init on each
 * callback and starts the report core. Later calls only count up and queue an app-info report for
 * each new appKey. Other classes reach the one instance through SingletonHolder.
 */
package com.baidu.bair.impl.svc.services;

import com.baidu.bair.ext.AppInfo;
import com.baidu.bair.ext.ClientOptions;
import com.baidu.bair.ext.util.common.id.ContextIdUtil;
import com.baidu.bair.ext.facade.BairFacade;
import com.baidu.bair.ext.svc.BairServiceHelper;
import com.baidu.bair.ext.svc.cloud.CloudControl;
import com.baidu.bair.ext.svc.record.RecordProvider;
import com.baidu.bair.ext.svc.download.DownloadProvider;
import com.baidu.bair.ext.svc.events.EventListener;
import com.baidu.bair.ext.svc.monitor.Monitor;
import com.baidu.bair.ext.svc.storage.StorageManager;
import com.baidu.bair.ext.svc.store.Store;
import com.baidu.bair.ext.svc.store.StoreProxy;
import com.baidu.bair.impl.report.AppInfoTask;
import com.baidu.bair.impl.report.ReportCore;
import com.baidu.bair.impl.report.ReportScheduler;
import com.baidu.bair.impl.svc.ServerEndpoint;
import com.baidu.bair.impl.svc.bpc.BpcManager;
import com.baidu.bair.impl.svc.bpc.RequestQueue;
import com.baidu.bair.impl.svc.services.cloudcontrol.CloudControlService;
import com.baidu.bair.impl.svc.rpccontroller.ControllerFactory;
import com.baidu.bair.impl.svc.moduleupdate.ModuleUpdateProvider;
import com.baidu.bair.impl.svc.services.task.BpcTaskProxy;
import com.baidu.bair.impl.svc.services.version.update.VersionUpdateService;
import com.baidu.bair.impl.svc.userknrl.SvcFramework;
import com.baidu.bair.impl.svc.userknrl.report.impl.ReporterProvider;
import com.baidu.bair.impl.svc.userknrl.logs.logging.LogService;
import com.baidu.bair.impl.svc.userknrl.network.NetworkMonitor;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public final class ServiceManager extends SvcFramework {

	/**
	 * Maps each appKey seen by initialize to its AppInfo, so a repeated appKey queues no second
	 * report. ConcurrentHashMap rejects null keys, so an AppInfo with a null appKey makes put
	 * throw NullPointerException.
	 */
	private ConcurrentHashMap serviceMap = new ConcurrentHashMap();

	/**
	 * Created and started by the first initialize call. It is started with 1 in modes 1 and 4 and
	 * with 2 in every other mode.
	 */
	public RequestQueue processState;

	/** The RPC endpoint the rpc clients post to. */
	public ServerEndpoint idGenerator = new ServerEndpoint("/rpc");

	/** The endpoint synchronous data reports are uploaded to. */
	public ServerEndpoint uploadConfig = new ServerEndpoint("/report");

	/**
	 * Set at the end of registerServices. Later initialize calls submit their app-info tasks to
	 * its scheduler, and they skip that step while it is still null.
	 */
	private ReportCore eventLoop;

	private void registerServices() {
		registerService("svc:log", LogService.Holder.getInstance());
		registerService("svc:httpnetwork", new StoreProxy());
		registerService("svc:netmonitor", new NetworkMonitor());
		registerService("svc:datareport", new ReporterProvider());
		registerService("svc:cloudcontrol", new CloudControlService());
		registerService("svc:updownload", new BpcTaskProxy());
		registerService("svc:versionupdate", new VersionUpdateService());
		registerService("svc:moudleupdate", new ModuleUpdateProvider());
		registerService("svc:rpc", new ControllerFactory());
		// Runs after all registrations, so each callback in the inherited services list gets init
		// with the application context. Null entries and entries without a callback are skipped.
		for(BairServiceHelper.ServiceEntry entry : (List<BairServiceHelper.ServiceEntry>) services) {
			if(entry != null && entry.callback != null){
				entry.callback.init(runtime.applicationContext);
			}
		}
		eventLoop = ReportCore.InstanceHolder.getInstance();
		eventLoop.start();
	}
	
	/**
	 * Each getter casts whatever is stored under its key to the interface it returns. The key
	 * strings must match those used in registerServices.
	 */
	public final DownloadProvider getRpcService() {
		return (DownloadProvider) getService("svc:rpc");
	}
	
	public final StorageManager getUpDownloadService() {
        return (StorageManager) getService("svc:updownload");
    }
	
	public final Store getHttpNetworkService() {
        return (Store) getService("svc:httpnetwork");
    }
	
	public final CloudControl getCloudControlService() {
	    return (CloudControl) getService("svc:cloudcontrol");
	}
	
	public final Monitor getNetMonitorService() {
        return (Monitor) getService("svc:netmonitor");
    }
	
	public final RecordProvider getDataReportService() {
        return (RecordProvider) getService("svc:datareport");
    }
	
	public final EventListener getLogService() {
        return (EventListener) getService("svc:log");
    }

	/**
	 * Lazy holder: the JVM creates the instance when SingletonHolder is first used, and class
	 * initialisation guarantees this happens once.
	 */
	public static final class SingletonHolder {
		private static final ServiceManager instance = new ServiceManager();
		public static ServiceManager getInstance(){
			return instance;
		}
	}

    /**
     * Synchronized, so concurrent callers cannot run the first-call setup twice. Returns the
     * updated initCount: each call that does not throw adds one, so the first successful call
     * returns 1.
     */
    public synchronized int initialize(AppInfo hubConfigInfo, ClientOptions clientOptions, int mode) {
        if(initCount==0){
            if(hubConfigInfo == null || clientOptions == null || clientOptions.applicationContext == null){
                throw new InvalidParameterException("svcframework initialized failed, runtime == null || runtime.getApplicationContext == null");
            }
            runtime = clientOptions;
            hub = hubConfigInfo;
            BairFacade.getInstance().addEntry(BpcManager.getInstance().settings.entryKey,
                    BpcManager.getInstance().settings.entryValue,
                    BpcManager.getInstance().settings.entryExtra);
            boolean isMainProcess = false;
            this.processState = new RequestQueue();
            // The mode depends on the part of the process name after its last colon. For example,
            // "app:RemoteBairService" yields "RemoteBairService" and forces mode 4. "app" has no
            // colon and "app:other" has another suffix, so both keep the passed mode.
            String processName = ContextIdUtil.getProcessName(runtime.applicationContext);
            int index = processName.lastIndexOf(":");
            if(-1 == index){
                isMainProcess = false;
            }else{
                if(processName.substring(index+1).equals("RemoteBairService")){
                    isMainProcess = true;
                }else{
                    isMainProcess = false;
                }
            }
            // The remote service process always runs in mode 4
            if(isMainProcess){
                this.mode = 4;
            }else{
                this.mode = mode;
            }
            switch(this.mode){
                case 1:
                case 4:
                    this.processState.start(1);
                    break;
                case 2:
                case 3:
                default:
                    this.processState.start(2);
            }
            
            initCount++;
            // The first AppInfo is recorded too, so a later call with the same appKey queues no
            // report for it.
            this.serviceMap.put(hubConfigInfo.appKey, hubConfigInfo);
            registerServices();
        }else{
            // A null AppInfo, or an appKey seen before, only increments the count.
            if(hubConfigInfo!=null && this.serviceMap.get(hubConfigInfo.appKey) == null){
                serviceMap.put(hubConfigInfo.appKey, hubConfigInfo);
                if(this.eventLoop != null){
                    ReportCore core = this.eventLoop;
                    // The new app's info is reported through the report core's scheduler after a
                    // 500 ms delay, with priority 2.
                    ReportScheduler.Task task = new ReportScheduler.Task();
                    if(hubConfigInfo != null){
                        task.action = new AppInfoTask(core, hubConfigInfo);
                        task.delayMillis = 500L;
                        task.priority = 2;
                        core.scheduler.submit(task);
                    }
                }
            }
            initCount++;
        }
        return initCount;
    }

}
