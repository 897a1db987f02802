/*
 * Groups one day's list of HWPModel entries under a date string. getDate turns that date into a
 * display label.
 */
package com.mireto.parent.entity;

import android.text.TextUtils;

import com.mireto.common.utils.CalendarUtil;

import java.io.Serializable;
import java.util.List;

public class PaResponse implements Serializable{

    private static final long serialVersionUID = -686453405647539973L;

    private String date;

    private List<HWPModel> datas;

    /**
     * Compares the raw date with CalendarUtil's current and yesterday dates, so it must use the
     * same text format. A match gives 今天 or 昨天. Anything else goes to getMonthAndDay.
     */
    public String getDate() {
        if (TextUtils.equals(CalendarUtil.getCurrentDate(),date)){
            return "今天";
        }else
        if (TextUtils.equals(CalendarUtil.getYesterday(),date)){
            return "昨天";
        }else {
            return getMonthAndDay(date);
        }
    }

    public List<HWPModel> getDatas() {
        return datas;
    }

    public void setDatas(List<HWPModel> datas) {
        this.datas = datas;
    }

    /**
     * Keeps the second and third '-' parts with a line break between them, so Y-M-D gives M月, a
     * newline, then D日. A null input or one with too few parts throws, and the catch returns the
     * input unchanged.
     */
    private String getMonthAndDay(String str){
        try {
            String[] temp = str.split("-");
            return temp[1] + "月\n" +temp[2] +"日";
        } catch (Exception e) {
            e.printStackTrace();
            return str;
        }
    }
}
