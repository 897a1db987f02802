/*
 * Event object carrying one page number, set through the constructor or the setter. No range is
 * checked, so zero or negative values pass through.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class DianDuEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageNo;

    public DianDuEvent(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

}
