/*
 * Hands the fixed name en.pqan.score to ScoreParam; the reference text comes only as a RefText.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.pqan.score kernel.
 */
public class EnPqanScore extends ScoreParam {

    private static final String CORE_TYPE = "en.pqan.score";

    public EnPqanScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
