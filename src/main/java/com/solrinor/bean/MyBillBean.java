/*
 * Records one order with a recharge time, a combo name, an order number and a status, all strings
 * kept exactly as set.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 流量卡的一笔订单
 */
public class MyBillBean implements Serializable {
    /**
     * The recharge time is text, so sorting bills by time needs parsing or a sortable format from
     * the caller.
     */
    private String rechargeTime;
    private String comboName;
    private String orderNumber;
    private String status;

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
