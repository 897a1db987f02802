/*
 * One selectable option with an int scope, a display name and a checked state; the constructor
 * sets all three, and setCheck toggles the state in place without rebuilding the option.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class SpacePowerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int scope;
    private String name;
    private boolean check;

    public SpacePowerEntity(int scope, String name, boolean check) {
        this.scope = scope;
        this.name = name;
        this.check = check;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
