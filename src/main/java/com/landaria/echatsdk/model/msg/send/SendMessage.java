package com.landaria.echatsdk.model.msg.send;

import com.landaria.echatsdk.model.BaseMessage;
import com.landaria.echatsdk.utils.JsonUtil;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * A message the visitor publishes on /service/visitor/event, et its event type. CometD's JSON
 * writes it through {@link #addJSON} as its JSON object.
 */
public class SendMessage extends BaseMessage implements JSON.Generator {
    public String et;

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public String toJson() {
        return JsonUtil.toJSON(this);
    }

    @Override
    public void addJSON(Appendable buffer) {
        try {
            buffer.append(toJson());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
