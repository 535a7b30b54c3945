/*
 * LruCache subclass that SvgCache uses to hold SVGs keyed by resource id.
 */
package com.evtaro.desktoppet.main;

import android.util.LruCache;

final class ResourceLruCache extends LruCache{

	ResourceLruCache(int maxSize) {
		super(maxSize);
	}

}
