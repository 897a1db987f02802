/*
 * Hands the fixed name en.pred.score and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the en.pred.score kernel.
 */
public class EnPredScore extends ScoreParam {

    private static final String CORE_TYPE = "en.pred.score";

    public EnPredScore(String refText) {
        super(CORE_TYPE, refText);
    }
}
