/*
 * Pairs a date with its HomeWorkTeaModel entries; getDate labels the current date 今天, yesterday
 * 昨天, and any other date as month and day on separate lines.
 */
package com.mireto.teacher.model;

import android.text.TextUtils;

import com.mireto.common.utils.CalendarUtil;
import com.mireto.teacher.entity.HomeWorkTeaModel;

import java.io.Serializable;
import java.util.List;

public class HwTeaResponse implements Serializable{

    private static final long serialVersionUID = -686453405647539973L;

    private String date;
    private List<HomeWorkTeaModel> datas;

    public String getDate() {

        if (TextUtils.equals(CalendarUtil.getCurrentDate(), date)) {
            return "今天";
        } else if (TextUtils.equals(CalendarUtil.getYesterday(), date)) {
            return "昨天";
        } else {
            try {
                // For Y-M-D the parts are [Y, M, D] and the result is M月, a line break, D日; a null
                // date or a missing dash part throws, and the unformatted date is returned.
                String temp[] = date.split("-");
                return temp[1]+"月\n"+temp[2]+"日";
            } catch (Exception e) {
                e.printStackTrace();
                return date;
            }
        }
    }

    public List<HomeWorkTeaModel> getDatas() {
        return datas;
    }
}
