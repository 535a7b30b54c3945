/*
 * Wraps ClientOptions for passing across a binder. writeToParcel writes five fields, and the
 * Parcel constructor reads them back in the same order into a new ClientOptions built from the
 * context of the BairServiceImpl singleton.
 */
package com.baidu.bair.impl.svc;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.bair.ext.ClientOptions;

public class RuntimeParcelable implements Parcelable {
	public ClientOptions info;

	public RuntimeParcelable(ClientOptions info) {
		this.info = info;
	}

	protected RuntimeParcelable(Parcel in) {
		// getInstance(null) returns the existing service instance; if none exists yet, it creates
		// one that stores a null context.
		info = new ClientOptions(BairServiceImpl.getInstance(null).context);
		info.enabled = (boolean) in.readValue(boolean.class.getClassLoader());
		info.logTargets = in.readInt();
		info.logLevel = in.readInt();
		info.persistent = (boolean) in.readValue(boolean.class.getClassLoader());
		info.debug = (boolean) in.readValue(boolean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(info.enabled);
		dest.writeInt(info.logTargets);
		dest.writeInt(info.logLevel);
		dest.writeValue(info.persistent);
		dest.writeValue(info.debug);
	}

	public static final Parcelable.Creator<RuntimeParcelable> CREATOR =
		new RuntimeParcelableCreator();
}
