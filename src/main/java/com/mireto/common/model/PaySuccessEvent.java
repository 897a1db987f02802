/*
 * Immutable message carrier; the text is fixed at construction and only read afterwards.
 */
package com.mireto.common.model;

/**
 * 支付成功事件
 */
public class PaySuccessEvent {

    private String message;

    public PaySuccessEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
