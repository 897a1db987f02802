/*
 * Event carrying a single boolean that tells listening list pages whether to refresh; it is set in
 * the constructor and can be changed later.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class RefreshListEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean refresh;

    public RefreshListEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

}
