/*
 * Rebuilds ProcessManager.Process objects from a Parcel and makes typed arrays of them, as the
 * Parcelable creator for that class.
 */
package com.evtaro.bowerbird.task.app;

import android.os.Parcel;
import android.os.Parcelable;

final class ProcessCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new ProcessManager.Process(in, (byte)0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ProcessManager.Process[size];
	}
}
