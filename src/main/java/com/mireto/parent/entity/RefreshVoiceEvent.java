/*
 * Event carrying a refresh flag together with an int type for voice content; the constructor sets
 * both values, and the setters can change either one afterwards.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class RefreshVoiceEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean refresh;
    private int type;

    public RefreshVoiceEvent(boolean refresh, int type) {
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
