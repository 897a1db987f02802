/*
 * Holds an overall speech evaluation made of integer scores, nested Fluency and Rhythm breakdowns,
 * pronunciation and tone scores, and a list of per-item details. The flattened getters read from
 * the nested objects and return 0 when the object is null, so callers can read every sub-score
 * without checking for null first.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 语音整体评测
 */
public class VoiceAttResult implements Serializable {
    private static final long serialVersionUID = 5388611893110076619L;

    private int rank;
    private int overall;
    private int integrity;
    private int accuracy;
    private Fluency fluency;
    private Rhythm rhythm;
    //发音得分
    private int pron;
    //声调得分
    private int tone;
    private List<VoiceDetail> details;





    public int getRank() {
        return rank;
    }

    public int getOverall() {
        return overall;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public Fluency getFluency() {
        return fluency;
    }

    public Rhythm getRhythm() {
        return rhythm;
    }

    /**
     * Returns fluency's overall score, or 0 when fluency is null. A result of 0 can therefore mean
     * either a real zero score or missing fluency data.
     */
    public int getFluencyScore() {
        if (fluency != null) {
            return fluency.getOverall();
        }
        return 0;
    }

    public int getFluencyPause() {
        if (fluency != null) {
            return fluency.getPause();
        }
        return 0;
    }

    public int getFluencySpeed() {
        if (fluency != null) {
            return fluency.getSpeed();
        }
        return 0;
    }

    /**
     * Works the same way as the fluency getters: each rhythm sub-score falls back to 0 when rhythm
     * is null.
     */
    public int getRhythmScore() {
        if (rhythm != null) {
            return rhythm.getOverall();
        }
        return 0;
    }

    public int getRhythmSense() {
        if (rhythm != null) {
            return rhythm.getSense();
        }
        return 0;
    }

    public int getRhythmStress() {
        if (rhythm != null) {
            return rhythm.getStress();
        }
        return 0;
    }

    public int getRhythmTone() {
        if (rhythm != null) {
            return rhythm.getTone();
        }
        return 0;
    }

    public int getPron() {
        return pron;
    }

    /**
     * This is the top-level tone field, which is separate from the tone inside rhythm that
     * getRhythmTone returns.
     */
    public int getTone() {
        return tone;
    }

    /**
     * Returns the list as stored, which may be null if no details were set.
     */
    public List<VoiceDetail> getDetails() {
        return details;
    }
}
