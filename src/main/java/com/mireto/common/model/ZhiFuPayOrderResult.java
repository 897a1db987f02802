/*
 * Mutable response holder: an integer status and a message at the top, and a nested Data object
 * whose trade number and order string carry the payload.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 支付宝下单结果
 */
public class ZhiFuPayOrderResult implements Serializable {

    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Being static, Data can be created and deserialized without an outer instance, and it must be
     * Serializable because the outer Serializable object holds one.
     */
    public static class Data implements Serializable {

        private String tradeNo;
        private String order;

        public String getTradeNo() {
            return tradeNo;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

    }
}
