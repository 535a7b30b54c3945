package com.evtaro.desktoppet.business.counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counter whose value is written to default SharedPreferences under the given key after every
 * change, so it survives restarts; starts from the stored value, or 0 if absent.
 */
public final class PersistentCounter {
	private volatile AtomicInteger count = new AtomicInteger();
	private int threshold = 5;
	private SharedPreferences prefs;
	private String key;

	public PersistentCounter(Context context, String key) {
		this.key = key;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		count.set(prefs.getInt(this.key, 0));
	}

	public final boolean incrementAndCheck() {
		count.incrementAndGet();
		save();
		// True once the count reaches 5 or more; the count keeps rising until takeCount resets it.
		return count.get() >= threshold;
	}

	public final int takeCount() {
		// Returns the count before reset and persists 0.
		int andSet = count.getAndSet(0);
		save();
		return andSet;
	}

	private void save() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, count.get());
		editor.apply();
	}
}
