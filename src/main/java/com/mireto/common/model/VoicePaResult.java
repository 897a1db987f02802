/*
 * Mutable top-level scoring record: six integer scores (overall, integrity, pron, accuracy,
 * fluency, rhythm) plus a list of VoiceDetail entries that carry the finer breakdown down to words
 * and phones.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 段落评测结果
 */
public class VoicePaResult implements Serializable {

    private int overall;
    private int integrity;
    private int pron;
    private int accuracy;
    /**
     * fluency and rhythm are single ints here, not the Fluency and Rhythm objects that hold
     * sub-scores.
     */
    private int fluency;
    private int rhythm;
    /**
     * Stored by reference and null when absent, so check for null before iterating.
     */
    private List<VoiceDetail> details;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getPron() {
        return pron;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public int getRhythm() {
        return rhythm;
    }

    public void setRhythm(int rhythm) {
        this.rhythm = rhythm;
    }

    public List<VoiceDetail> getDetails() {
        return details;
    }

    public void setDetails(List<VoiceDetail> details) {
        this.details = details;
    }

}
