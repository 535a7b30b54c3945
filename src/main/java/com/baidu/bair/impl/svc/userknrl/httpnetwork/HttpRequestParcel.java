package com.baidu.bair.impl.svc.userknrl.httpnetwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.bair.ext.svc.store.RequestBuilder;

import java.util.HashMap;

/**
 * An http request sent from user space to the kernel's http handler: the request builder and the
 * operation (1 load, 2 cancel). Key stores, credentials and the listeners stay in the sending
 * process; the kernel sets its own listeners.
 */
public class HttpRequestParcel implements Parcelable {

    /** The request. */
    public RequestBuilder builder;

    /** Operation code: 1 load, 2 cancel. */
    public int requestMode;

    public HttpRequestParcel(RequestBuilder builder) {
        this.builder = builder;
    }

    protected HttpRequestParcel(Parcel in) {
        requestMode = in.readInt();
        builder = new RequestBuilder();
        builder.method = in.readString();
        builder.host = in.readString();
        builder.requestId = in.readString();
        builder.userAgent = in.readString();
        builder.body = in.createByteArray();
        builder.url = in.readString();
        builder.keyAlias = in.readString();
        builder.timeout = in.readLong();
        builder.params = in.readHashMap(HashMap.class.getClassLoader());
        builder.headers = in.readHashMap(HashMap.class.getClassLoader());
        builder.bufferSize = in.readInt();
        builder.followRedirects = in.readInt() != 0;
        builder.startTime = in.readLong();
        builder.endTime = in.readLong();
        builder.cancelled = in.readInt() != 0;
        builder.timeoutMs = in.readLong();
        builder.retries = in.readInt();
        builder.cached = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestMode);
        dest.writeString(builder.method);
        dest.writeString(builder.host);
        dest.writeString(builder.requestId);
        dest.writeString(builder.userAgent);
        dest.writeByteArray(builder.body);
        dest.writeString(builder.url);
        dest.writeString(builder.keyAlias);
        dest.writeLong(builder.timeout);
        dest.writeMap(builder.params);
        dest.writeMap(builder.headers);
        dest.writeInt(builder.bufferSize);
        dest.writeInt(builder.followRedirects ? 1 : 0);
        dest.writeLong(builder.startTime);
        dest.writeLong(builder.endTime);
        dest.writeInt(builder.cancelled ? 1 : 0);
        dest.writeLong(builder.timeoutMs);
        dest.writeInt(builder.retries);
        dest.writeInt(builder.cached ? 1 : 0);
    }

    public static final Parcelable.Creator<HttpRequestParcel> CREATOR =
            new Parcelable.Creator<HttpRequestParcel>() {
                @Override
                public HttpRequestParcel createFromParcel(Parcel in) {
                    return new HttpRequestParcel(in);
                }

                @Override
                public HttpRequestParcel[] newArray(int size) {
                    return new HttpRequestParcel[size];
                }
            };
}
