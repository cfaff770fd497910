/*
 * Plain record of which messageGroupId a visitor's talkId belongs to, with the talk's type and a
 * time value. It has getters and setters only, with no checks on the type range.
 */
package com.landaria.echatsdk.model;

/** Joins a talkId (type 1-4) to the message group its messages are kept under (greenDAO entity). */
public class TalkIDJionMsgGroupID {
    private Long id;
    private String visitorId;
    private String talkId;
    /**
     * A boxed Integer, so a row can leave the type null. The primitive time field cannot be null
     * and defaults to 0.
     */
    private Integer talkIdType;
    private String messageGroupId;
    private long time;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getVisitorId() { return visitorId; }
    public void setVisitorId(String visitorId) { this.visitorId = visitorId; }
    public String getTalkId() { return talkId; }
    public void setTalkId(String talkId) { this.talkId = talkId; }
    public Integer getTalkIdType() { return talkIdType; }
    public void setTalkIdType(Integer talkIdType) { this.talkIdType = talkIdType; }
    public String getMessageGroupId() { return messageGroupId; }
    public void setMessageGroupId(String messageGroupId) { this.messageGroupId = messageGroupId; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
