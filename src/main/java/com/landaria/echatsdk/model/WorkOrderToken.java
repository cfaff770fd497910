package com.landaria.echatsdk.model;

/** The work-order window's token and nonce of mt 649. */
public class WorkOrderToken extends Model {
    public String token;
    public String nonce;

    public WorkOrderToken(String token, String nonce) {
        this.token = token;
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
