/*
 * Serializable praise record pairing an id and a score with the praised user's MeInfo; a null
 * score reads as 0.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

public class PraiseModel implements Serializable {
    private static final long serialVersionUID = -6749708422284814274L;

    private String id;
    private Float score;
    private MeInfo bePraised;

    public String getId() {
        return id;
    }

    public float getScore() {
        return score != null ? score : 0;
    }

    public MeInfo getBePraised() {
        return bePraised;
    }
}
