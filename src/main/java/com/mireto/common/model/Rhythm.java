/*
 * Mutable set of four integer scores, an overall one plus sense, stress and tone, each read and
 * written independently through getters and setters with no range checks.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 韵律
 */
public class Rhythm implements Serializable {

    /**
     * Unset fields stay 0, which cannot be told apart from a real zero score.
     */
    private int overall;
    private int sense;
    private int stress;
    private int tone;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public int getSense() {
        return sense;
    }

    public void setSense(int sense) {
        this.sense = sense;
    }

    public int getStress() {
        return stress;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }

    public int getTone() {
        return tone;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

}
