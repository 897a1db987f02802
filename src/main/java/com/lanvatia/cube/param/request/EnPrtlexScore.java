/*
 * Hands the fixed name en.prtlex.score and the reference text, plain or as a RefText, to
 * ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.prtlex.score kernel.
 */
public class EnPrtlexScore extends ScoreParam {

    private static final String CORE_TYPE = "en.prtlex.score";

    public EnPrtlexScore(String refText) {
        super(CORE_TYPE, refText);
    }

    public EnPrtlexScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
