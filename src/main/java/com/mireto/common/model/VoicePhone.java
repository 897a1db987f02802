/*
 * Leaf scoring unit holding a charStr value and an integer score; both VoiceDetail.phone and
 * VoiceWord.phns are lists of it.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 音素评分
 */
public class VoicePhone implements Serializable {

    private String charStr;
    private int score;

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

}
