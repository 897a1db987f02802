/*
 * Serializable timer state: a long time value and a PAUSE flag, with getters and setters named
 * after the fields as they stand.
 */
package com.mireto.teacher.model;

import java.io.Serializable;

/**
 * 计时器状态：时间与是否在计时
 */
public class AnticlockModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mNextTime;
    private boolean PAUSE;

    public long getmNextTime() {
        return mNextTime;
    }

    public void setmNextTime(long mNextTime) {
        this.mNextTime = mNextTime;
    }

    public boolean isPAUSE() {
        return PAUSE;
    }

    public void setPAUSE(boolean PAUSE) {
        this.PAUSE = PAUSE;
    }
}
