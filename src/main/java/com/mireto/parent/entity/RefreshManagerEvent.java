/*
 * Event carrying an int refresh value for management pages; the number passes through unchanged
 * and its meaning is agreed between sender and receiver.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class RefreshManagerEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private int refresh;

    public RefreshManagerEvent(int refresh) {
        this.refresh = refresh;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

}
