/*
 * Hands the fixed name en.scneex.score and the reference text, plain or as a RefText, to
 * ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.scneex.score kernel.
 */
public class EnScneexScore extends ScoreParam {

    private static final String CORE_TYPE = "en.scneex.score";

    public EnScneexScore(String refText) {
        super(CORE_TYPE, refText);
    }

    public EnScneexScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
