/*
 * Pairs a date with its HomeWorkFullModel entries; getDate shows the current date as 今天, yesterday
 * as 昨天, and any other date as month and day on two lines.
 */
package com.mireto.teacher.model;

import android.text.TextUtils;

import com.mireto.common.utils.CalendarUtil;
import com.mireto.teacher.entity.HomeWorkFullModel;

import java.io.Serializable;
import java.util.List;

public class HwResponse implements Serializable{

    private static final long serialVersionUID = -686453405647539973L;

    private String date;
    private List<HomeWorkFullModel> datas;

    public String getDate() {

        if (TextUtils.equals(CalendarUtil.getCurrentDate(), date)) {
            return "今天";
        } else if (TextUtils.equals(CalendarUtil.getYesterday(), date)) {
            return "昨天";
        } else {
            try {
                // Splitting Y-M-D on dashes yields [Y, M, D], giving M月, a line break, then D日; a
                // null date or one with fewer than three parts throws, and the catch returns the
                // raw string.
                String temp[] = date.split("-");
                return temp[1]+"月\n"+temp[2]+"日";
            } catch (Exception e) {
                e.printStackTrace();
                return date;
            }
        }
    }

    public List<HomeWorkFullModel> getDatas() {
        return datas;
    }
}
