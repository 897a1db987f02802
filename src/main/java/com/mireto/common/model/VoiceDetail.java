/*
 * Mutable per-segment scoring node holding text, a charStr value, an integer score, begin and end
 * indexes, and two nested lists: phone of VoicePhone and words of VoiceWord. One detail can
 * therefore carry results at the phone level and at the word level at the same time.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 评分明细
 */
public class VoiceDetail implements Serializable {

    private String text;
    private String charStr;
    private int score;
    private int beginindex;
    private int endindex;
    /**
     * Both lists are stored by reference and stay null if never set, so readers need a null check
     * before iterating.
     */
    private List<VoicePhone> phone;
    private List<VoiceWord> words;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCharStr() {
        return charStr;
    }

    public void setCharStr(String charStr) {
        this.charStr = charStr;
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

    public List<VoicePhone> getPhone() {
        return phone;
    }

    public void setPhone(List<VoicePhone> phone) {
        this.phone = phone;
    }

    public List<VoiceWord> getWords() {
        return words;
    }

    public void setWords(List<VoiceWord> words) {
        this.words = words;
    }

}
