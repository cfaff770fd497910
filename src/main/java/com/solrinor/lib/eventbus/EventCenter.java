/*
 * EventBus message holding one int code by which receivers tell events apart.
 */
package com.solrinor.lib.eventbus;

/**
 * EventBus 消息: 事件码
 */
public class EventCenter<T> {

    private int eventCode = -1;

    public EventCenter(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
