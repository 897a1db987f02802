/*
 * Immutable order request built by a single constructor call with a trade number, device info,
 * body, total fee, client IP, notify url and trade type; only getters follow.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 微信统一下单参数
 */
public class WxPayRequest implements Serializable {

    private String outTradeNo;
    private String deviceInfo;
    private String body;
    /**
     * totalFee is the only int field, and its value is stored exactly as passed, with no
     * conversion between currency units.
     */
    private int totalFee;
    private String spbillCreateIp;
    private String notifyUrl;
    private String tradeType;

    /**
     * The seven arguments are positional and six of them are Strings, so swapping two of those
     * compiles without error.
     */
    public WxPayRequest(String outTradeNo, String deviceInfo, String body, int totalFee, String spbillCreateIp, String notifyUrl, String tradeType) {
        this.outTradeNo = outTradeNo;
        this.deviceInfo = deviceInfo;
        this.body = body;
        this.totalFee = totalFee;
        this.spbillCreateIp = spbillCreateIp;
        this.notifyUrl = notifyUrl;
        this.tradeType = tradeType;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getBody() {
        return body;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public String getSpbillCreateIp() {
        return spbillCreateIp;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getTradeType() {
        return tradeType;
    }

}
