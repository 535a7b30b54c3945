/*
 * Builds one object per holder under a lock, and retries on later calls while create returns null.
 */
package com.evtaro.bowerbird.util;

public abstract class LazySingleton {
	private Object instance = null;
	
	public final Object getInstance(final Object obj) {
		synchronized (this) {
			if (instance == null) instance = create(obj);
			return instance;
		}
	}

	public abstract Object create(Object obj);
} //end class LazySingleton
