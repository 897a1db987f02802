package com.lanvatia.cube.param.request;

/**
 * Request of the en.sent.rec kernel.
 */
public class EnSentRec extends ScoreParam {

    private static final String CORE_TYPE = "en.sent.rec";

    public EnSentRec(String refText) {
        super(CORE_TYPE, refText);
    }
}
