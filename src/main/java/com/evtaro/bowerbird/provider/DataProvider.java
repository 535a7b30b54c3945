/*
 * Declares the URI-keyed query, insert, delete, update and type calls that BowerbirdProvider
 * implements.
 */
package com.evtaro.bowerbird.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface DataProvider {

	/**
	 * Base URI of the provider authority; appending a table path such as AppBase, optionally plus
	 * /id, forms accepted URIs.
	 */
	public static final Uri contentUri = Uri.parse("content://com.evtaro.bowerbird.provider");

	public abstract Cursor query2(Uri uri, String[] strArr, String str,
			String[] strArr2, String sortOrder);

	public abstract Uri insert2(Uri uri, ContentValues contentvalues);

	public abstract int delete2(Uri uri, String s, String[] strArr);

	public abstract int update2(Uri url, ContentValues values,
			String selection, String[] args);

	public abstract String getType(Uri uri);

}
