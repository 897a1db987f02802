/*
 * Extends QueModel with an id, a queIndex kept as a String rather than a number, and a check flag
 * that starts false. Only the no-argument constructor exists, so instances are filled through the
 * setters.
 */
package com.mireto.student.entity;

import com.mireto.teacher.entity.QueModel;
import java.io.Serializable;

/**
 * 选择题选项
 */
public class SelectTestEntity extends QueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String queIndex;
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQueIndex() {
        return queIndex;
    }

    public void setQueIndex(String queIndex) {
        this.queIndex = queIndex;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public SelectTestEntity() {
    }

}
