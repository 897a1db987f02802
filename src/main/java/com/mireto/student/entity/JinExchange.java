/*
 * Holds seven word forms as strings, all set at once by the constructor in the order pl, past,
 * done, ing, third, er, est. WordJinActivity labels them plural, past tense, past participle,
 * present participle, third person singular, comparative and superlative, and skips any that is
 * null or empty.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/**
 * 金山词霸词形变化
 */
public class JinExchange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pl;
    private String past;
    private String done;
    private String ing;
    private String third;
    private String er;
    private String est;

    /**
     * Argument order matters. All seven parameters are strings, so swapping two still compiles but
     * files a form under the wrong label.
     */
    public JinExchange(String pl, String past, String done, String ing, String third, String er, String est) {
        this.pl = pl;
        this.past = past;
        this.done = done;
        this.ing = ing;
        this.third = third;
        this.er = er;
        this.est = est;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public String getPast() {
        return past;
    }

    public void setPast(String past) {
        this.past = past;
    }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }

    public String getIng() {
        return ing;
    }

    public void setIng(String ing) {
        this.ing = ing;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getEr() {
        return er;
    }

    public void setEr(String er) {
        this.er = er;
    }

    public String getEst() {
        return est;
    }

    public void setEst(String est) {
        this.est = est;
    }

}
