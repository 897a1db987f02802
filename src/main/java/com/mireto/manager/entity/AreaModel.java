/*
 * Serializable holder for one row of area statistics, with an id, name, type code, count and sum;
 * getName gives an empty string instead of a null name.
 */
package com.mireto.manager.entity;

import java.io.Serializable;

public class AreaModel implements Serializable{
    private static final long serialVersionUID = 2181555467289762204L;

    private int count;
    private String id;
    private String name;
    private int sum;
    private String type;


    public String getId() {
        return id;
    }

    public String getName() {
        return name != null ? name: "";
    }

    public String getType() {
        return type;
    }

    public int getSum() {
        return sum;
    }

    public int getCount() {
        return count;
    }
}
