/*
 * Carries one chat message to the host as a Parcelable: title, content, msgType, postion and
 * timestamp. writeToParcel flattens the five fields in a fixed order, and CREATOR rebuilds them
 * through the Parcel constructor, which reads them back in that same order.
 */
package com.landaria.echatsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A message delivered to the host through EChatMessageSubscription. */
public class SDKMessage implements Parcelable {
    private String title;
    private String content;
    private int msgType;
    private int postion;
    /**
     * Written with writeLong and read with readLong, so it keeps all 64 bits.
     */
    private long timestamp;

    public SDKMessage() {
    }

    /**
     * The read order must mirror writeToParcel exactly. If it does not, msgType's int can be read
     * as postion, and no error is raised.
     */
    protected SDKMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        msgType = in.readInt();
        postion = in.readInt();
        timestamp = in.readLong();
    }

    /**
     * Parcelable requires this static field: Android finds it by name to rebuild SDKMessage
     * objects and arrays.
     */
    public static final Creator<SDKMessage> CREATOR = new Creator<SDKMessage>() {
        @Override
        public SDKMessage createFromParcel(Parcel in) {
            return new SDKMessage(in);
        }

        @Override
        public SDKMessage[] newArray(int size) {
            return new SDKMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(msgType);
        dest.writeInt(postion);
        dest.writeLong(timestamp);
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public int getPostion() { return postion; }
    public void setPostion(int postion) { this.postion = postion; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
