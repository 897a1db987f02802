/*
 * Hands the fixed name en.prtl.score to ScoreParam; the reference text comes only as a RefText.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.prtl.score kernel.
 */
public class EnPrtlScore extends ScoreParam {

    private static final String CORE_TYPE = "en.prtl.score";

    public EnPrtlScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
