package com.solrinor.ethBind;

/**
 * A wired camera found on the LAN: its address and serial (sid).
 */
public class DevInfoBean {
    private final String ip;
    private final String sid;

    public DevInfoBean(String ip, String sid) {
        this.ip = ip;
        this.sid = sid;
    }

    public String getIp() {
        return ip;
    }

    public String getSid() {
        return sid;
    }
}
