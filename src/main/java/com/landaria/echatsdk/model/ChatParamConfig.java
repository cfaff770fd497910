/*
 * Carries the chat's start settings between Android components as a Parcelable. writeToParcel
 * flattens the eight fields in a fixed order, and CREATOR rebuilds the object through the Parcel
 * constructor. After that, metaData and myData can still be replaced, as EChatService does when
 * the host sends new visitor data.
 */
package com.landaria.echatsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/** What a host hands to a chat it opens: visitor data, event, tag, language, route. */
public class ChatParamConfig implements Parcelable {
    private String metaData;
    private String myData;
    private VisEvt visEvt;
    private String echatTag;
    private String lan;
    private long routeEntranceId;
    private String pushInfo;
    private String uid;

    public ChatParamConfig() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel holds no field
     * names, so moving or adding a field on only one side shifts every later value.
     */
    protected ChatParamConfig(Parcel in) {
        metaData = in.readString();
        myData = in.readString();
        // visEvt travels as a serialized object, so its class must stay serializable. A null one
        // is written and read back as null.
        visEvt = (VisEvt) in.readSerializable();
        echatTag = in.readString();
        lan = in.readString();
        // routeEntranceId is a primitive long, so one never set arrives as 0, not null.
        routeEntranceId = in.readLong();
        pushInfo = in.readString();
        uid = in.readString();
    }

    /**
     * Parcelable requires this static field: Android finds it by name to rebuild single objects
     * and arrays.
     */
    public static final Creator<ChatParamConfig> CREATOR = new Creator<ChatParamConfig>() {
        @Override
        public ChatParamConfig createFromParcel(Parcel in) {
            return new ChatParamConfig(in);
        }

        @Override
        public ChatParamConfig[] newArray(int size) {
            return new ChatParamConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metaData);
        dest.writeString(myData);
        dest.writeSerializable(visEvt);
        dest.writeString(echatTag);
        dest.writeString(lan);
        dest.writeLong(routeEntranceId);
        dest.writeString(pushInfo);
        dest.writeString(uid);
    }

    public String getMetaData() { return metaData; }
    public void setMetaData(String metaData) { this.metaData = metaData; }
    public String getMyData() { return myData; }
    public void setMyData(String myData) { this.myData = myData; }
    public VisEvt getVisEvt() { return visEvt; }
    public void setVisEvt(VisEvt visEvt) { this.visEvt = visEvt; }
    /**
     * These five have getters but no setters, so within this class they are filled only by the
     * Parcel constructor.
     */
    public String getEchatTag() { return echatTag; }
    public String getLan() { return lan; }
    public long getRouteEntranceId() { return routeEntranceId; }
    public String getPushInfo() { return pushInfo; }
    public String getUid() { return uid; }
}
