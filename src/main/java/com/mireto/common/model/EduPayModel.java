/*
 * Holds one payable item with its name, a price and a market price stored as int amounts, plus a
 * selection flag the caller can toggle. The constructor sets only name, price and marketPrice, so
 * id, sn, the two titles and briefDesc start out null and isCheck starts false. The display
 * getters pass the raw amounts through AmountUtil.changeF2Y, while the raw getters return the ints
 * unchanged.
 */
package com.mireto.common.model;

import com.mireto.teacher.util.AmountUtil;

import java.io.Serializable;

public class EduPayModel implements Serializable {
    private static final long serialVersionUID = 8415064553601346145L;
    private String id;
    private String name;
    private int price;
    private String marketPriceTitle;
    private String priceTitle;
    private int marketPrice;
    private String sn;
    private String briefDesc;
    private boolean isCheck;

    public EduPayModel(String name, int price, int marketPrice) {
        super();
        this.name = name;
        this.price = price;
        this.marketPrice = marketPrice;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Widens marketPrice to long and formats it with AmountUtil.changeF2Y. Any exception is
     * printed and turned into an empty string, so callers never see a failure from this getter.
     */
    public String getNormalPrice() {
        try {
            long ss = Long.valueOf(marketPrice);
            return AmountUtil.changeF2Y(Long.valueOf(ss));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like getNormalPrice but formats price instead of marketPrice, and also returns "" when
     * formatting throws.
     */
    public String getPrePrice() {
        try {
            long ss = Long.valueOf(price);
            return AmountUtil.changeF2Y(Long.valueOf(ss));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns the unformatted int price, which callers can use for arithmetic or comparison
     * instead of the formatted string.
     */
    public int getRawPriPrice() {
        return price;
    }

    public int getRawNormalPrice() {
        return marketPrice;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * This is the only setter in the class, so isCheck is the only field that can change after
     * construction through this API.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getMarketPriceTitle() {
        return marketPriceTitle;
    }

    public String getPriceTitle() {
        return priceTitle;
    }
}
