/*
 * Serializable group of four VoiceTestScore values, one each for day, week, month and year. Each
 * is set and read independently, and nothing here derives one period from another, so any of them
 * may be null.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class VoiceTestStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private VoiceTestScore day;
    private VoiceTestScore week;
    private VoiceTestScore month;
    private VoiceTestScore year;

    public VoiceTestScore getDay() {
        return day;
    }

    public void setDay(VoiceTestScore day) {
        this.day = day;
    }

    public VoiceTestScore getWeek() {
        return week;
    }

    public void setWeek(VoiceTestScore week) {
        this.week = week;
    }

    public VoiceTestScore getMonth() {
        return month;
    }

    public void setMonth(VoiceTestScore month) {
        this.month = month;
    }

    public VoiceTestScore getYear() {
        return year;
    }

    public void setYear(VoiceTestScore year) {
        this.year = year;
    }

}
