/*
 * Holds a parsed exchange-record reply: a status code and message, plus a list of records. Each
 * record carries its own list of goods, so the nesting runs OrderList to Data to GoodsList.
 * Nothing here validates or fills the fields, so any of them may be null or zero when the source
 * left them out.
 */
package com.mireto.score.vo;

import java.util.List;

/**
 * 兑换记录
 */
public class OrderList {

    private int code;
    private String msg;
    /**
     * Null when the reply carried no list, so callers must check it before iterating.
     */
    private List<Data> data;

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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        private String id;
        /**
         * Kept as the raw string received, with no date parsing here.
         */
        private String createDate;
        private int pointNum;
        private int status;
        /**
         * Goods of this record. Each GoodsList also carries its own orderId, and nothing here
         * checks it against this record's id.
         */
        private List<GoodsList> goodsList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getPointNum() {
            return pointNum;
        }

        public void setPointNum(int pointNum) {
            this.pointNum = pointNum;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<GoodsList> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(List<GoodsList> goodsList) {
            this.goodsList = goodsList;
        }

    }

    public static class GoodsList {

        private String goodsId;
        private String orderId;
        private String name;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
