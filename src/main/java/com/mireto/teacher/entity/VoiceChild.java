/*
 * Models one node in a tree of voice scoring results: each node has an id, a type, a rank, its
 * text and an int score, and may hold child nodes of the same class, so a sentence can hold words
 * and a word its sounds.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 语音评测结果的一层（句、词、音素）
 */
public class VoiceChild implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private int rank;
    private String text;
    private int score;
    /**
     * Not set by the constructor, so a node is a leaf with null children until setChildren is
     * called; code walking the tree must test for null.
     */
    private List<VoiceChild> children;

    public VoiceChild(String id, String type, int rank, String text, int score) {
        this.id = id;
        this.type = type;
        this.rank = rank;
        this.text = text;
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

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

    public List<VoiceChild> getChildren() {
        return children;
    }

    public void setChildren(List<VoiceChild> children) {
        this.children = children;
    }
}
