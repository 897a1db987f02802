/*
 * Hands the fixed name cn.sent.synth and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the cn.sent.synth kernel.
 */
public class CnSentSynth extends ScoreParam {

    private static final String CORE_TYPE = "cn.sent.synth";

    public CnSentSynth(String refText) {
        super(CORE_TYPE, refText);
    }
}
