/*
 * A parcelable request that carries an id, priority, timestamps, a Parcel payload, a token and a
 * type through the request queue. writeToParcel and readFromParcel use one field order, and the
 * copy constructor relies on it to clone a request through a temporary Parcel. The listener is
 * never written, so parceled copies have none.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BpcRequest implements Parcelable {
    public static final Parcelable.Creator<BpcRequest> CREATOR = new BpcRequestCreator();
    private String version;
    public String requestId;
    public IResponseListener listener;
    int state;
    private int protocol;
    public int priority;
    long createTime;
    long sendTime;
    long completeTime;
    public int status;
    public Parcel payload;
    public long cacheTtl;
    public String token;
    public int type;

    public BpcRequest() {
        this.version = "1.0";
        this.requestId = UUID.randomUUID().toString();
        this.createTime = System.currentTimeMillis();
        this.status = 0;
        this.type = 1;
        // 86400000 ms is 24 hours.
        this.cacheTtl = 86400000L;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; one mismatch shifts every
     * later value.
     */
    private void readFromParcel(Parcel in) {
        this.version = in.readString();
        this.requestId = in.readString();
        this.state = in.readInt();
        this.protocol = in.readInt();
        this.priority = in.readInt();
        this.createTime = in.readLong();
        this.sendTime = in.readLong();
        this.completeTime = in.readLong();
        this.cacheTtl = in.readLong();
        this.status = in.readInt();
        // The payload bytes go into a fresh Parcel rewound to 0, so readers start at its first
        // byte.
        this.payload = Parcel.obtain();
        byte[] data = in.createByteArray();
        this.payload.unmarshall(data, 0, data.length);
        this.payload.setDataPosition(0);
        this.token = in.readString();
        this.type = in.readInt();
    }

    /**
     * Copies by a Parcel round trip, so the copy gets its own payload Parcel but no listener.
     */
    public BpcRequest(BpcRequest request) {
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
    }

    protected BpcRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.requestId);
        dest.writeInt(this.state);
        dest.writeInt(this.protocol);
        dest.writeInt(this.priority);
        dest.writeLong(this.createTime);
        dest.writeLong(this.sendTime);
        dest.writeLong(this.completeTime);
        dest.writeLong(this.cacheTtl);
        dest.writeInt(this.status);
        // payload must be non-null here, because marshall is called on it.
        dest.writeByteArray(this.payload.marshall());
        dest.writeString(this.token);
        dest.writeInt(this.type);
    }
}
