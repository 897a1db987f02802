/*
 * Carries the new class name as its only data, set through the constructor or setter and read by
 * whoever receives the event.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 班级变更后通知刷新
 */
public class ClassNameEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String className;

    public ClassNameEvent(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
