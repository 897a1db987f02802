/*
 * Holds the reply to an order query as a status code, a message and a nested Data record with the
 * order's serial, creation date, amount, pay name and status fields; only some of these have
 * getters.
 */
package com.mireto.common.model;

import java.io.Serializable;

public class QueryOrderResult implements Serializable {
    private static final long serialVersionUID = -394639549313525865L;
    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * Data is a non-static inner class, so every instance is tied to an enclosing
     * QueryOrderResult. getData returns null when no data was set.
     */
    public class Data implements Serializable {
        private String id;
        private String orderSn;
        private String createDate;
        private int amount;
        private int orderStatus;
        private String payName;
        private int payStatus;

        public String getOrderSn() {
            return orderSn;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getPayName() {
            return payName;
        }

        /**
         * The amount is returned as a raw int with no formatting.
         */
        public int getAmount() {
            return amount;
        }

        public int getPayStatus() {
            return payStatus;
        }
    }
}
