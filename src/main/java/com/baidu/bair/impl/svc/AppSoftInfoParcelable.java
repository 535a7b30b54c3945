package com.baidu.bair.impl.svc;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.bair.ext.AppInfo;

/**
 * Carries the client's AppInfo across the binder when it registers with the service.
 */
public class AppSoftInfoParcelable implements Parcelable {
	public AppInfo info;

	public AppSoftInfoParcelable(AppInfo info) {
		this.info = info;
	}

	/**
	 * Fields are read in the exact order writeToParcel writes them.
	 */
	protected AppSoftInfoParcelable(Parcel in) {
		info = new AppInfo();
		info.appId = in.readString();
		info.appVersion = in.readString();
		info.region = in.readString();
		info.channel = in.readString();
		info.appKey = in.readString();
		info.appSecret = in.readString();
		info.name = in.readString();
		info.sourceTag = in.readString();
		info.subId = in.readString();
		info.alias = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(info.appId);
		dest.writeString(info.appVersion);
		dest.writeString(info.region);
		dest.writeString(info.channel);
		dest.writeString(info.appKey);
		dest.writeString(info.appSecret);
		dest.writeString(info.name);
		dest.writeString(info.sourceTag);
		dest.writeString(info.subId);
		dest.writeString(info.alias);
	}

	public static final Parcelable.Creator<AppSoftInfoParcelable> CREATOR =
		new AppSoftInfoCreator();
}
