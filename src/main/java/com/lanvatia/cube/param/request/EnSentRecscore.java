/*
 * Hands the fixed name en.sent.recscore and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the en.sent.recscore kernel.
 */
public class EnSentRecscore extends ScoreParam {

    private static final String CORE_TYPE = "en.sent.recscore";

    public EnSentRecscore(String refText) {
        super(CORE_TYPE, refText);
    }
}
