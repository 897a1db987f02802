/*
 * Serializable bean for one word: its text, textDesc and type strings, two int positions (index
 * and wordIndex), and a list of ReadInfoP sounds. The accessors store and return values exactly as
 * given. The ints default to 0 and the other fields to null until set.
 */
package com.mireto.student.entity;

import java.io.Serializable;
import java.util.List;

public class ReadInfoWord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private String textDesc;
    private String type;
    /**
     * index and wordIndex are kept as separate values, and nothing here relates them or checks
     * their range.
     */
    private int index;
    private int wordIndex;
    private List<ReadInfoP> sounds;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextDesc() {
        return textDesc;
    }

    public void setTextDesc(String textDesc) {
        this.textDesc = textDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    public List<ReadInfoP> getSounds() {
        return sounds;
    }

    public void setSounds(List<ReadInfoP> sounds) {
        this.sounds = sounds;
    }

}
