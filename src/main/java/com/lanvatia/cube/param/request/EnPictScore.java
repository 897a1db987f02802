/*
 * Hands the fixed name en.pict.score to ScoreParam; the reference text comes only as a RefText.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.pict.score kernel.
 */
public class EnPictScore extends ScoreParam {

    private static final String CORE_TYPE = "en.pict.score";

    public EnPictScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
