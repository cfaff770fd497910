/*
 * Fields of the visitor's handshake data. They are serialized through SendMessage's toJson
 * together with the inherited et.
 */
package com.landaria.echatsdk.model.msg.send;

/** The "data" of the visitor's handshake. */
public class HandshakeMsg extends SendMessage {
    public String metaData;
    public String myData;
    public long timestamp;
    public int vip;
    public int from;
    public int media;
    public String appId;
    public String appSecret;
    public String pushInfo;
    public String sdkVersion;
    public String localPushRuleVersion;
    public String encryptVId;
    public int checkUnread;
    /**
     * A boxed Long, unlike ChatParamConfig's primitive routeEntranceId, so it can be left null.
     */
    public Long routeEntranceId;
    public String lan;
}
