/*
 * Event object holding a refresh flag and an int type. type is stored unchecked, so any int is
 * accepted, and both fields can be changed after construction.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/**
 * 作业/考试列表刷新，type 0 作业
 */
public class RefreshMixEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean refresh;
    private int type;

    public RefreshMixEvent(boolean refresh, int type) {
        this.refresh = refresh;
        this.type = type;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
