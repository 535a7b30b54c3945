package com.baidu.bair.impl.svc.moduleupdate;

final class CheckTask implements Runnable {
	final ModuleUpdater owner;
	CheckTask(ModuleUpdater owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Runs on the handler thread under the updater lock, so it cannot overlap the rpc or
		// download callbacks' locked sections.
		synchronized(owner.lock) {
			ModuleLog.logInfo("doCheck");
			if(!owner.working) {
				ModuleLog.logInfo("doCheck ,not working");
				return;
			}
			
	        byte[] body = ProtocolCodec.buildRequestBody(owner.appTag, owner.updateVersion, owner.extInfo);
	        // The returned tag is stored so only this rpc's callback drives the update; the
	        // timeout is 50000 ms.
	        owner.rpcTag = owner.rpcClient.download("4", body, owner.netType, owner.rpcListener, 50000L);
	        // An rpc that was not queued gets no callback, so the next check is scheduled as for a
	        // failed one.
	        if (owner.rpcTag == null) {
	            owner.scheduleNext();
	        }
	        StatCounter.increment("4000");
	        ModuleLog.logInfo("check, rpc async call,tag = " + owner.rpcTag);
		}
	}
}
