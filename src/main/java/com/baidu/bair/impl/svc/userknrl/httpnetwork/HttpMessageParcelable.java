package com.baidu.bair.impl.svc.userknrl.httpnetwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.bair.ext.svc.store.ContentPayload;

/**
 * A reply of the kernel's http handler to user space: the message type (3 start, 4 success,
 * 5 failure, 6 cancel, 7 progress, 8 add failed, 1/2 cancel result), the content, if any, and for
 * progress the current size, total size and speed.
 */
public class HttpMessageParcelable implements Parcelable {

    /** Message type. */
    public int messageType;

    /** Reply content; null for start and progress messages. */
    public ContentPayload content;

    public long progressCurrent;

    public long progressTotal;

    public long progressSpeed;

    public HttpMessageParcelable(ContentPayload content) {
        this.content = content;
    }

    protected HttpMessageParcelable(Parcel in) {
        messageType = in.readInt();
        if (in.readInt() != 0) {
            content = new ContentPayload();
            content.data = in.createByteArray();
            content.name = in.readString();
            content.charset = in.readString();
            content.type = in.readInt();
            content.checksum = in.readString();
            content.compressed = in.readInt() != 0;
        }
        progressCurrent = in.readLong();
        progressTotal = in.readLong();
        progressSpeed = in.readLong();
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
        dest.writeInt(messageType);
        dest.writeInt(content != null ? 1 : 0);
        if (content != null) {
            dest.writeByteArray(content.data);
            dest.writeString(content.name);
            dest.writeString(content.charset);
            dest.writeInt(content.type);
            dest.writeString(content.checksum);
            dest.writeInt(content.compressed ? 1 : 0);
        }
        dest.writeLong(progressCurrent);
        dest.writeLong(progressTotal);
        dest.writeLong(progressSpeed);
    }

    public static final Parcelable.Creator<HttpMessageParcelable> CREATOR =
            new Parcelable.Creator<HttpMessageParcelable>() {
                @Override
                public HttpMessageParcelable createFromParcel(Parcel in) {
                    return new HttpMessageParcelable(in);
                }

                @Override
                public HttpMessageParcelable[] newArray(int size) {
                    return new HttpMessageParcelable[size];
                }
            };
}
