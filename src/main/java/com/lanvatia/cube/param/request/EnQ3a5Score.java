/*
 * Hands the fixed name en.q3a5.score to ScoreParam; the reference text comes only as a RefText.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.q3a5.score kernel.
 */
public class EnQ3a5Score extends ScoreParam {

    private static final String CORE_TYPE = "en.q3a5.score";

    public EnQ3a5Score(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
