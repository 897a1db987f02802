/*
 * Event carrying an int refresh value for file lists; the number is stored and returned unchanged,
 * with no checking of its range.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class RefreshFileEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private int refresh;

    public RefreshFileEvent(int refresh) {
        this.refresh = refresh;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

}
