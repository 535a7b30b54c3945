/*
 * Rebuilds AppSoftInfoParcelable objects from a Parcel through their Parcel constructor and
 * allocates typed arrays, as Android's Parcelable creator contract requires.
 */
package com.baidu.bair.impl.svc;

import android.os.Parcel;
import android.os.Parcelable;

final class AppSoftInfoCreator implements Parcelable.Creator<AppSoftInfoParcelable> {

	@Override
	public AppSoftInfoParcelable createFromParcel(Parcel source) {
		return new AppSoftInfoParcelable(source);
	}

	@Override
	public AppSoftInfoParcelable[] newArray(int size) {
		return new AppSoftInfoParcelable[size];
	}
}
