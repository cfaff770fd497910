/*
 * Keeps a key value, a public key, and addresses with TCP and UDP ports for link, detection, tran,
 * dev and penetrate connections in one shared holder. getInstance lazily creates an empty bean,
 * and setServerInfoBean swaps in another one. The implicit constructor is public, so a bean built
 * elsewhere becomes the shared one only after setServerInfoBean is called. Ports default to 0 and
 * strings to null.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * serverBean 节点：密钥交换结果与设备连接地址（单例保存最近一次）
 */
public class ServerInfoBean implements Serializable {
    /**
     * The field is static, so it is not part of any serialized bean; deserializing a bean does not
     * make it the shared instance.
     */
    private static ServerInfoBean instance;

    /**
     * Never returns null: when the field is null, including after setServerInfoBean(null), a new
     * empty bean is created and stored.
     */
    public static ServerInfoBean getInstance() {
        if (instance == null) {
            instance = new ServerInfoBean();
        }
        return instance;
    }

    /**
     * Replaces the shared reference without copying; holders of the old instance keep their old
     * values, and later edits to the new bean show through getInstance.
     */
    public static void setServerInfoBean(ServerInfoBean bean) {
        instance = bean;
    }

    /**
     * The key strings are kept as given with no encoding or decoding here, and because they are
     * not transient they are part of the serialized form.
     */
    private String keyValue;
    private String pubKey;
    /**
     * Each address pairs with port ints declared below, for example linkIP with linkPort and
     * firstDetectionIP with firstDetectionPortTcp and firstDetectionPortUdp; the pairing exists
     * only in the names, so set both sides together.
     */
    private String linkIP;
    private String firstDetectionIP;
    private String secondDetectionIP;
    private String defTranIP;
    private String tranIP;
    /**
     * devConholeser, devInner and devOuter are strings with no ports of their own; devPortTcp and
     * devPortUdp are the only dev ports.
     */
    private String devConholeser;
    private String devInner;
    private String devOuter;
    /**
     * penetrateIP has a single penetratePort, with no TCP and UDP split.
     */
    private String penetrateIP;
    /**
     * videoStatus is a string, while status below is an int.
     */
    private String videoStatus;
    /**
     * Port ints default to 0 and take any int; values outside 0 to 65535 are not rejected here.
     */
    private int linkPort;
    private int firstDetectionPortTcp;
    private int firstDetectionPortUdp;
    private int secondDetectionPortTcp;
    private int secondDetectionPortUdp;
    private int defTranPortTcp;
    private int defTranPortUdp;
    private int tranPortTcp;
    private int tranPortUdp;
    private int devPortTcp;
    private int devPortUdp;
    private int penetratePort;
    /**
     * status, dowhat and transVideoLong accept any int; 0 stands both for never set and for
     * explicitly zero.
     */
    private int status;
    private int dowhat;
    private int transVideoLong;

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getLinkIP() {
        return linkIP;
    }

    public void setLinkIP(String linkIP) {
        this.linkIP = linkIP;
    }

    public String getFirstDetectionIP() {
        return firstDetectionIP;
    }

    public void setFirstDetectionIP(String firstDetectionIP) {
        this.firstDetectionIP = firstDetectionIP;
    }

    public String getSecondDetectionIP() {
        return secondDetectionIP;
    }

    public void setSecondDetectionIP(String secondDetectionIP) {
        this.secondDetectionIP = secondDetectionIP;
    }

    public String getDefTranIP() {
        return defTranIP;
    }

    public void setDefTranIP(String defTranIP) {
        this.defTranIP = defTranIP;
    }

    public String getTranIP() {
        return tranIP;
    }

    public void setTranIP(String tranIP) {
        this.tranIP = tranIP;
    }

    public String getDevConholeser() {
        return devConholeser;
    }

    public void setDevConholeser(String devConholeser) {
        this.devConholeser = devConholeser;
    }

    public String getDevInner() {
        return devInner;
    }

    public void setDevInner(String devInner) {
        this.devInner = devInner;
    }

    public String getDevOuter() {
        return devOuter;
    }

    public void setDevOuter(String devOuter) {
        this.devOuter = devOuter;
    }

    public String getPenetrateIP() {
        return penetrateIP;
    }

    public void setPenetrateIP(String penetrateIP) {
        this.penetrateIP = penetrateIP;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public int getLinkPort() {
        return linkPort;
    }

    public void setLinkPort(int linkPort) {
        this.linkPort = linkPort;
    }

    public int getFirstDetectionPortTcp() {
        return firstDetectionPortTcp;
    }

    public void setFirstDetectionPortTcp(int firstDetectionPortTcp) {
        this.firstDetectionPortTcp = firstDetectionPortTcp;
    }

    public int getFirstDetectionPortUdp() {
        return firstDetectionPortUdp;
    }

    public void setFirstDetectionPortUdp(int firstDetectionPortUdp) {
        this.firstDetectionPortUdp = firstDetectionPortUdp;
    }

    public int getSecondDetectionPortTcp() {
        return secondDetectionPortTcp;
    }

    public void setSecondDetectionPortTcp(int secondDetectionPortTcp) {
        this.secondDetectionPortTcp = secondDetectionPortTcp;
    }

    public int getSecondDetectionPortUdp() {
        return secondDetectionPortUdp;
    }

    public void setSecondDetectionPortUdp(int secondDetectionPortUdp) {
        this.secondDetectionPortUdp = secondDetectionPortUdp;
    }

    public int getDefTranPortTcp() {
        return defTranPortTcp;
    }

    public void setDefTranPortTcp(int defTranPortTcp) {
        this.defTranPortTcp = defTranPortTcp;
    }

    public int getDefTranPortUdp() {
        return defTranPortUdp;
    }

    public void setDefTranPortUdp(int defTranPortUdp) {
        this.defTranPortUdp = defTranPortUdp;
    }

    public int getTranPortTcp() {
        return tranPortTcp;
    }

    public void setTranPortTcp(int tranPortTcp) {
        this.tranPortTcp = tranPortTcp;
    }

    public int getTranPortUdp() {
        return tranPortUdp;
    }

    public void setTranPortUdp(int tranPortUdp) {
        this.tranPortUdp = tranPortUdp;
    }

    public int getDevPortTcp() {
        return devPortTcp;
    }

    public void setDevPortTcp(int devPortTcp) {
        this.devPortTcp = devPortTcp;
    }

    public int getDevPortUdp() {
        return devPortUdp;
    }

    public void setDevPortUdp(int devPortUdp) {
        this.devPortUdp = devPortUdp;
    }

    public int getPenetratePort() {
        return penetratePort;
    }

    public void setPenetratePort(int penetratePort) {
        this.penetratePort = penetratePort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDowhat() {
        return dowhat;
    }

    public void setDowhat(int dowhat) {
        this.dowhat = dowhat;
    }

    public int getTransVideoLong() {
        return transVideoLong;
    }

    public void setTransVideoLong(int transVideoLong) {
        this.transVideoLong = transVideoLong;
    }
}
