/*
 * Serializable holder pairing a text string with the ReadInfoWord list that belongs to it. It has
 * plain accessors and no checks, so either field may be null.
 */
package com.mireto.student.entity;

import java.io.Serializable;
import java.util.List;

public class ReadInfoText implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private List<ReadInfoWord> words;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<ReadInfoWord> getWords() {
        return words;
    }

    public void setWords(List<ReadInfoWord> words) {
        this.words = words;
    }

}
