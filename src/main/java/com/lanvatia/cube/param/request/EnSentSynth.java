/*
 * Hands the fixed name en.sent.synth and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the en.sent.synth kernel.
 */
public class EnSentSynth extends ScoreParam {

    private static final String CORE_TYPE = "en.sent.synth";

    public EnSentSynth(String refText) {
        super(CORE_TYPE, refText);
    }
}
