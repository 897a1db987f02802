/*
 * Event carrying an array of attIds strings; the array is stored by reference, so changing its
 * elements after posting changes what receivers read.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class StudyConfigEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] attIds;

    public StudyConfigEvent(String[] attIds) {
        this.attIds = attIds;
    }

    public String[] getAttIds() {
        return attIds;
    }

    public void setAttIds(String[] attIds) {
        this.attIds = attIds;
    }

}
