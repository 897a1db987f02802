/*
 * Event telling listeners whether to refresh and for which space type; the constructor fixes both
 * values, and the setters can change them later.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 空间动态刷新，type 为空间类型
 */
public class RefreshEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean refresh;
    private int type;

    public RefreshEvent(boolean refresh, int type) {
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
