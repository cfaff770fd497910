package com.solrinor.lib.eventbus;

/**
 * EventBus 消息: 事件码和可选的数据
 */
public class EventCenter<T> {

    private int eventCode = -1;
    private T data;

    public EventCenter(int eventCode) {
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
