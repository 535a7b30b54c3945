/*
 * Process-wide entry point that forwards setup, session entries, configuration and error reports
 * to a single CrashHandler; every instance method is synchronized on the instance.
 */
package com.baidu.bair.ext.facade;

import android.app.Application;

import com.baidu.bair.impl.crash.CrashHandler;
import com.baidu.bair.impl.crash.data.SessionInfo;

public class BairFacade {

	private static volatile BairFacade instance = null;

	/**
	 * The method is already synchronized on the class, so the inner lock and both null checks run
	 * under that lock.
	 */
	public static synchronized BairFacade getInstance() {
		if (instance == null) {
			synchronized (BairFacade.class) { // 双重检查
				if (instance == null) {
					instance = new BairFacade();
				}
			}
		}
		return instance;
	}

	public BairFacade() {
	}

	public CrashHandler engine = new CrashHandler();

	public final synchronized void init(Application application) {
		this.engine.init(application);
	}

	public final synchronized void addEntry(String key, String value,
			String extra) {
		SessionInfo sessionInfo = engine.sessionInfo;
		SessionInfo.Entry entry = new SessionInfo.Entry();
		entry.key = key;
		entry.value = value;
		entry.extra = extra;
		// 相同条目只保留一份
		if (!sessionInfo.entries.contains(entry)) {
			sessionInfo.entries.add(entry);
		}
	}

	public final synchronized void setConfig(String key, String value) {
		engine.sessionInfo.configs.put(key, value);
	}

	public final synchronized void disable() {
		// This only sets deferSending to false on the engine; nothing else is switched off here.
		engine.deferSending = false;
	}

	public final synchronized void reportError(Throwable e) {
		this.engine.handleJvmException(e);
	}

}
