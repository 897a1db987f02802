/*
 * Serializable order parameters, set only through the constructor and then read by getters; the
 * amount is a string, so its format and unit are left to the caller.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 支付下单参数
 */
public class EduPayModel_new implements Serializable {

    private String amount;
    private String subject;
    private String body;
    private String channel;
    private String ip;
    private String orderNo;

    public EduPayModel_new(String amount, String subject, String body, String channel, String ip, String orderNo) {
        this.amount = amount;
        this.subject = subject;
        this.body = body;
        this.channel = channel;
        this.ip = ip;
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getChannel() {
        return channel;
    }

    public String getIp() {
        return ip;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Lists all six fields in constructor order with each value in single quotes; a null field
     * prints as null.
     */
    @Override
    public String toString() {
        return "EduPayModel_new{amount='" + amount + "', subject='" + subject + "', body='" + body
                + "', channel='" + channel + "', ip='" + ip + "', orderNo='" + orderNo + "'}";
    }

}
