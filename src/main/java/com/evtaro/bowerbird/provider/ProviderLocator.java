/*
 * Returns the DataProvider from BowerbirdProviderFactory's getInstance, passing the caller's
 * argument along.
 */
package com.evtaro.bowerbird.provider;

import com.evtaro.bowerbird.util.LazySingleton;

public final class ProviderLocator {

	private static LazySingleton factory = new BowerbirdProviderFactory();

	public static DataProvider getProvider(Object obj)
	{
		return (DataProvider)factory.getInstance(obj);
	}
}
