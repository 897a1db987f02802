/*
 * Carries one refresh flag as an event object. It is Serializable with a fixed serialVersionUID,
 * so serialized copies stay readable while the fields are unchanged.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/**
 * 教材添加后通知教材列表刷新
 */
public class AddMateEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean refresh;

    public AddMateEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

}
