/*
 * Immutable order request holding subject, body, timeout, total amount and product code as
 * Strings, all fixed by the constructor.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 支付宝下单参数
 */
public class ZhiFuPayRequest implements Serializable {

    private String subject;
    private String body;
    private String timeoutExpress;
    /**
     * Held as text rather than a number, so its format, such as the number of decimal places, is
     * whatever the caller passes.
     */
    private String totalAmount;
    private String productCode;

    public ZhiFuPayRequest(String subject, String body, String timeoutExpress, String totalAmount, String productCode) {
        this.subject = subject;
        this.body = body;
        this.timeoutExpress = timeoutExpress;
        this.totalAmount = totalAmount;
        this.productCode = productCode;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getTimeoutExpress() {
        return timeoutExpress;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getProductCode() {
        return productCode;
    }

}
