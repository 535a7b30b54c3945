/*
 * Builds the database open helper from a Context; any other argument, including null, yields null.
 */
package com.evtaro.bowerbird.database;

import android.content.Context;

import com.evtaro.bowerbird.util.LazySingleton;

final class HelperFactory extends LazySingleton {
	@Override
	public final Object create(final Object obj) {
		return (obj instanceof Context) ? new BowerDatabase.TableOpenHelper((Context) obj) : null;
	}
}
