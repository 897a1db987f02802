/*
 * Serializable carrier for a single refresh flag, set in the constructor and changeable through
 * setRefresh.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class RefreshAssignEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean refresh;

    public RefreshAssignEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

}
