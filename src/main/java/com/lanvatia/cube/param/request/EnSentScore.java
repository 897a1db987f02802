/*
 * Hands the fixed name en.sent.score and the reference text, plain or as a RefText, to ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.sent.score kernel.
 */
public class EnSentScore extends ScoreParam {

    private static final String CORE_TYPE = "en.sent.score";

    public EnSentScore(String refText) {
        super(CORE_TYPE, refText);
    }

    public EnSentScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
