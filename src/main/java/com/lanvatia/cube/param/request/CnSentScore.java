/*
 * Hands the fixed name cn.sent.score and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the cn.sent.score kernel.
 */
public class CnSentScore extends ScoreParam {

    private static final String CORE_TYPE = "cn.sent.score";

    public CnSentScore(String refText) {
        super(CORE_TYPE, refText);
    }
}
