/*
 * Holds one student's voice test result: id, type, rank, reference text and overall score, plus
 * sub-scores, a completion flag, a weight, a star count and child nodes. Two constructors exist,
 * and the short one fills only the first five fields. The children list links this top-level
 * result to the VoiceChild tree of finer results.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 学生一次语音评测的结果
 */
public class VoiceTestStudent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private int rank;
    private String refText;
    private int overallScore;
    /**
     * The five sub-scores are plain ints with no range check; the short constructor leaves each at
     * 0.
     */
    private int pron;
    private int integrity;
    private int accuracy;
    private int fluency;
    private int rhythm;
    private boolean complete;
    /**
     * Float weight, 0.0f unless the long constructor or setWeight sets it; nothing here combines
     * it with the scores.
     */
    private float weight;
    /**
     * No constructor sets star, so it stays 0 until setStar is called, even after the long
     * constructor.
     */
    private int star;
    /**
     * Null after either constructor; set it before walking the result tree.
     */
    private List<VoiceChild> children;

    /**
     * Short form: pron, integrity, accuracy, fluency and rhythm stay 0, complete stays false and
     * weight stays 0.0f.
     */
    public VoiceTestStudent(String id, String type, int rank, String refText, int overallScore) {
        this.id = id;
        this.type = type;
        this.rank = rank;
        this.refText = refText;
        this.overallScore = overallScore;
    }

    /**
     * Full form: sets every field except star and children, in the order given; arguments are
     * stored without checks.
     */
    public VoiceTestStudent(String id, String type, int rank, String refText, int overallScore, int pron, int integrity, int accuracy, int fluency, int rhythm, boolean complete, float weight) {
        this.id = id;
        this.type = type;
        this.rank = rank;
        this.refText = refText;
        this.overallScore = overallScore;
        this.pron = pron;
        this.integrity = integrity;
        this.accuracy = accuracy;
        this.fluency = fluency;
        this.rhythm = rhythm;
        this.complete = complete;
        this.weight = weight;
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

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public int getOverallScore() {
        return overallScore;
    }

    public void setOverallScore(int overallScore) {
        this.overallScore = overallScore;
    }

    public int getPron() {
        return pron;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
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

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public List<VoiceChild> getChildren() {
        return children;
    }

    public void setChildren(List<VoiceChild> children) {
        this.children = children;
    }
}
