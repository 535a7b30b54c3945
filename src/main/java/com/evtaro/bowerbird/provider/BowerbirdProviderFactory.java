/*
 * Builds a BowerbirdProvider from a Context passed to create; any other argument, including null,
 * yields null.
 */
package com.evtaro.bowerbird.provider;

import android.content.Context;

import com.evtaro.bowerbird.util.LazySingleton;

final class BowerbirdProviderFactory extends LazySingleton {

	@Override
	public final Object create(Object obj)
	{
		DataProvider provider = null;
		if(obj instanceof Context)
         {
			 Context context = (Context)obj;
			 provider = new BowerbirdProvider(context);
         }

		return provider;
	}
}
