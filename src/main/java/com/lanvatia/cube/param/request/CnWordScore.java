/*
 * Hands the fixed name cn.word.score and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the cn.word.score kernel.
 */
public class CnWordScore extends ScoreParam {

    private static final String CORE_TYPE = "cn.word.score";

    public CnWordScore(String refText) {
        super(CORE_TYPE, refText);
    }
}
