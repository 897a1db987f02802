/*
 * Request body for an exchange order: a list of entries, each pairing a goods id with a goods
 * count.
 */
package com.mireto.score.vo;

import java.util.List;

/**
 * 兑换下单内容
 */
public class GoodsInfo {

    private List<GoodsList> goodsList;

    public List<GoodsList> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsList> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * One order entry. goodsNum is a primitive int, so it is 0 when it has not been set.
     */
    public static class GoodsList {

        private String goodsId;
        private int goodsNum;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }

    }
}
