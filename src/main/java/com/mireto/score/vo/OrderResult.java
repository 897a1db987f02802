/*
 * Holds the reply to placing an exchange order: code and msg at the top, and the new order's id
 * one level down in data. Reading the id goes through getData().getOrderId(), so data must be
 * checked for null first.
 */
package com.mireto.score.vo;

/**
 * 兑换下单结果
 */
public class OrderResult {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

    }
}
