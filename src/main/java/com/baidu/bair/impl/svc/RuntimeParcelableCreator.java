/*
 * Android Parcelable creator for RuntimeParcelable: it passes decoding to RuntimeParcelable's
 * Parcel constructor and allocates typed arrays of the requested size.
 */
package com.baidu.bair.impl.svc;

import android.os.Parcel;
import android.os.Parcelable;

final class RuntimeParcelableCreator implements Parcelable.Creator<RuntimeParcelable> {

	@Override
	public RuntimeParcelable createFromParcel(Parcel in) {
		return new RuntimeParcelable(in);
	}

	@Override
	public RuntimeParcelable[] newArray(int size) {
		return new RuntimeParcelable[size];
	}
}
