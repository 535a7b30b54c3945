/*
 * Content provider that delegates query, insert, update, delete and getType to the DataProvider
 * that ProviderLocator returns for the provider's context, looked up again on each call. Data
 * operations call the DataProvider's query2, insert2, update2 and delete2 methods, while getType
 * calls getType directly. When the lookup yields null, each of these operations throws
 * UnsupportedOperationException back to the caller. onCreate only calls Center.getInstance with
 * the context and ignores the result.
 */
package com.evtaro.bowerbird;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evtaro.bowerbird.center.Center;
import com.evtaro.bowerbird.provider.DataProvider;
import com.evtaro.bowerbird.provider.ProviderLocator;

public class DataColProvider extends ContentProvider {

    @Override
	public int delete(Uri url, String selection, String[] selectionArgs) {
    	new StringBuilder("DataColProvider()::delete:url:").append(url).append(" sel:").append(selection).append(" args:").append(selectionArgs);
		// The lookup is not cached in a field, so every operation depends on ProviderLocator
		// returning a provider at call time.
		DataProvider dataProvider = ProviderLocator.getProvider(getContext());
		if (null != dataProvider) {
			return dataProvider.delete2(url, selection, selectionArgs);
		} else {
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

	@Override
	public String getType(Uri url) {
		new StringBuilder("DataColProvider()::getType:url:").append(url);
		DataProvider dataProvider = ProviderLocator.getProvider(getContext());
		if (null != dataProvider) {
			return dataProvider.getType(url);
		} else {
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues contentvalues) {
		new StringBuilder("DataColProvider()::insert:url:").append(url);
		DataProvider dataProvider = ProviderLocator.getProvider(getContext());
		if (null != dataProvider) {
			return dataProvider.insert2(url, contentvalues);
		} else {
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

	@Override
	public boolean onCreate() {
		// The system calls a provider's onCreate on the main thread before Application.onCreate;
		// returning true reports a successful load even when the Center lookup yields null.
		Center center = Center.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		new StringBuilder("DataColProvider()::query:url:").append(url).append(" pro:").append(projection).append(" sel:").append(selection).append(" args:").append(selectionArgs).append(" ord:").append(sortOrder);

		DataProvider dataProvider = ProviderLocator.getProvider(getContext());
		if (null != dataProvider) {
			// The system can call query and the other data methods on binder threads, so the
			// DataProvider methods may run concurrently.
			return dataProvider.query2(url, projection, selection, selectionArgs, sortOrder);
		} else {
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

	@Override
	public int update(Uri dburi, ContentValues contentvalues, String s,
			String[] as) {
		new StringBuilder("DataColProvider()::update:url:").append(dburi).append(" sel:").append(s).append(" args:").append(as).append(" values:").append(contentvalues);
		DataProvider dataProvider = ProviderLocator.getProvider(getContext());
		if (null != dataProvider) {
			return dataProvider.update2(dburi, contentvalues, s, as);
		} else {
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

}
