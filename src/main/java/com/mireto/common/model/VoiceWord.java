/*
 * Mutable word-level score holding the word text, an integer score, begin and end indexes, and a
 * phns list of VoicePhone entries for its sounds.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 单词评分
 */
public class VoiceWord implements Serializable {

    private String text;
    private int score;
    private int beginindex;
    private int endindex;
    /**
     * Called phns here but phone in VoiceDetail; both hold VoicePhone, so mapping code must use
     * the matching accessor for each class.
     */
    private List<VoicePhone> phns;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getBeginindex() {
        return beginindex;
    }

    public void setBeginindex(int beginindex) {
        this.beginindex = beginindex;
    }

    public int getEndindex() {
        return endindex;
    }

    public void setEndindex(int endindex) {
        this.endindex = endindex;
    }

    public List<VoicePhone> getPhns() {
        return phns;
    }

    public void setPhns(List<VoicePhone> phns) {
        this.phns = phns;
    }

}
