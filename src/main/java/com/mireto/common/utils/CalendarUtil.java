/*
 * Formats and parses local date strings with the yyyy-MM-dd and yyyy-MM-dd HH:mm:ss patterns,
 * creating a new SimpleDateFormat on every call, and turns millisecond timestamps into relative
 * labels. The relative-day helpers shift today's calendar date and then format it.
 */
package com.mireto.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期为 yyyy-MM-dd，时间为 yyyy-MM-dd HH:mm:ss
 */
public class CalendarUtil {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(Date date, String pattern) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    // 今天
    public static String getCurrentDate() {
        return format(new Date(), DATE);
    }

    // 当前时间
    public static String getCurrentDateTime() {
        return format(new Date(), DATE_TIME);
    }

    /**
     * 相对今天偏移 days 天的日期，如 -7 为一周前
     */
    public static String getOldDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls months and years over, so -1 on the first day of a month
        // gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), DATE);
    }

    public static String getYesterday() {
        return getOldDate(-1);
    }

    public static String getTomorrowDate() {
        return getOldDate(1);
    }

    /**
     * 时间字符串转毫秒，解析失败返回 0
     */
    public static long StringToLong(String time) {
        // Chooses the pattern by length: a ten-character date uses yyyy-MM-dd, and anything longer
        // is parsed as a date and time.
        String pattern = time.length() > 10 ? DATE_TIME : DATE;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 毫秒时间转为“刚刚 / n分钟前 / n小时前 / 昨天 / 日期”
     */
    public static String getTimeStateNew(String millis) {
        long time = Long.parseLong(millis);
        long diff = System.currentTimeMillis() - time;
        // A future timestamp gives a negative diff and also lands here.
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Date date = new Date(time);
        String day = format(date, DATE);
        // Reached only when diff is at least an hour; for example, 3.5 hours earlier on the same
        // day gives 3小时前 through integer division.
        if (day.equals(getCurrentDate())) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // Compares calendar days rather than 24-hour spans, so a time two hours ago, seen just
        // after midnight, reads as yesterday with its clock time.
        if (day.equals(getYesterday())) {
            return "昨天 " + format(date, "HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }
}
