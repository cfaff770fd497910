/*
 * Plain stored record of one chat message: the JSON payload in data, plus the keys it is found by,
 * such as visitorId, messageGroupId, bridgeMsgId and clientFileId. EChatService looks rows up by
 * clientFileId, rewrites their data and updates them, and it replays the rows whose isForward is
 * true.
 */
package com.landaria.echatsdk.model;

/** One chat message as stored (greenDAO entity): data is its JSON, sendstatus 1 sent, 2 failed. */
public class WebSocketMessage {
    private Long id;
    private String visitorId;
    private String messageGroupId;
    private String bridgeMsgId;
    /**
     * A boxed Boolean, so it can be null. EChatService tests it with Boolean.TRUE.equals, which
     * treats null like false.
     */
    private Boolean isForward;
    private String mt;
    private String clientFileId;
    /**
     * Boxed so a message without a mid can store null.
     */
    private Integer mid;
    private String data;
    private long time;
    /**
     * A primitive int, so a row never given a status reads 0, which is neither 1 nor 2.
     */
    private int sendstatus;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getVisitorId() { return visitorId; }
    public void setVisitorId(String visitorId) { this.visitorId = visitorId; }
    public String getMessageGroupId() { return messageGroupId; }
    public void setMessageGroupId(String messageGroupId) { this.messageGroupId = messageGroupId; }
    public String getBridgeMsgId() { return bridgeMsgId; }
    public void setBridgeMsgId(String bridgeMsgId) { this.bridgeMsgId = bridgeMsgId; }
    public Boolean getIsForward() { return isForward; }
    public void setIsForward(Boolean isForward) { this.isForward = isForward; }
    public String getMt() { return mt; }
    public void setMt(String mt) { this.mt = mt; }
    public String getClientFileId() { return clientFileId; }
    public void setClientFileId(String clientFileId) { this.clientFileId = clientFileId; }
    public Integer getMid() { return mid; }
    public void setMid(Integer mid) { this.mid = mid; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getSendstatus() { return sendstatus; }
    public void setSendstatus(int sendstatus) { this.sendstatus = sendstatus; }
}
