package com.baidu.bair.impl.svc.bpc;

import android.os.Parcel;
import android.os.Parcelable;

final class BpcRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new BpcRequest(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BpcRequest[size];
    }
}
