package com.landaria.echatsdk.callback;

import com.landaria.echatsdk.model.BaseMessage;

/** Whether a message went to the chat server. */
public interface OnMessageSendCallback {
    void onSuccess(BaseMessage message);

    void onFailure(BaseMessage message);
}
