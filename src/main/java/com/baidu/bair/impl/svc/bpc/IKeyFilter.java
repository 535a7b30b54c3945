/*
 * Key predicate; RequestCacheManager skips restoring any stored request whose key a filter
 * accepts.
 */
package com.baidu.bair.impl.svc.bpc;

public interface IKeyFilter {
	boolean accepts(String key);
}
