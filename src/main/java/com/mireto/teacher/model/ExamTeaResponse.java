/*
 * Pairs a date with its exam entries and renders that date for display as 今天, 昨天, or month and day
 * on two lines.
 */
package com.mireto.teacher.model;

import android.text.TextUtils;

import com.mireto.common.utils.CalendarUtil;
import com.mireto.teacher.entity.examModel.ExamTeaModel;

import java.io.Serializable;
import java.util.List;

public class ExamTeaResponse implements Serializable{

    private static final long serialVersionUID = -686453405647539973L;

    private String date;
    private List<ExamTeaModel> datas;

    public String getDate() {

        if (TextUtils.equals(CalendarUtil.getCurrentDate(), date)) {
            return "今天";
        } else if (TextUtils.equals(CalendarUtil.getYesterday(), date)) {
            return "昨天";
        } else {
            try {
                // For a Y-M-D value the split gives [Y, M, D] and the label M月, a line break, then
                // D日; a null date or one with fewer than two dashes throws, so the raw value is
                // returned.
                String temp[] = date.split("-");
                return temp[1]+"月\n"+temp[2]+"日";
            } catch (Exception e) {
                e.printStackTrace();
                return date;
            }
        }
    }

    public List<ExamTeaModel> getDatas() {
        return datas;
    }
}
