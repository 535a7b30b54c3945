/*
 * Parcelable creator that rebuilds each BpcRequest through its Parcel constructor and makes arrays
 * of the requested size.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Parcel;
import android.os.Parcelable;

final class BpcRequestCreator implements Parcelable.Creator<BpcRequest> {
    @Override
    public final BpcRequest createFromParcel(Parcel in) {
        return new BpcRequest(in);
    }

    @Override
    public final BpcRequest[] newArray(int size) {
        return new BpcRequest[size];
    }
}
