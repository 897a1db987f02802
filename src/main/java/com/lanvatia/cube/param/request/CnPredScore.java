/*
 * Hands the fixed name cn.pred.score and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the cn.pred.score kernel.
 */
public class CnPredScore extends ScoreParam {

    private static final String CORE_TYPE = "cn.pred.score";

    public CnPredScore(String refText) {
        super(CORE_TYPE, refText);
    }
}
