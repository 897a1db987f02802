package com.mireto.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Pairs a part string with a list of meaning strings, stored as given without copying, so later
 * changes to the caller's list show here.
 */
public class JinPart implements Serializable {

    private static final long serialVersionUID = 1L;

    private String part;
    private List<String> means;

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public List<String> getMeans() {
        return means;
    }

    public void setMeans(List<String> means) {
        this.means = means;
    }

}
