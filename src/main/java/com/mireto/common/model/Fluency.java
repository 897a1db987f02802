/*
 * Mutable holder of three integer scores, an overall value plus pause and speed, set and read
 * through plain getters and setters with no range or validation checks.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 流利度
 */
public class Fluency implements Serializable {

    private int overall;
    private int pause;
    private int speed;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

}
