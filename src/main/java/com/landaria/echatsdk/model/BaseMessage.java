package com.landaria.echatsdk.model;

/** A message handed to OnMessageSendCallback; status "failed" marks one that did not go out. */
public class BaseMessage {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
