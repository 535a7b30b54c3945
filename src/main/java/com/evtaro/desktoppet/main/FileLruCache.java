/*
 * LruCache subclass that SvgCache uses to hold SVGs keyed by file path.
 */
package com.evtaro.desktoppet.main;

import android.util.LruCache;

final class FileLruCache extends LruCache {

	FileLruCache(int maxSize) {
		super(maxSize);
	}
}
