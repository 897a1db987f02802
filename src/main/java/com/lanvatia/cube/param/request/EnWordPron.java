/*
 * Builds a ScoreParam request with core type en.word.pron from a plain reference text string.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the en.word.pron kernel.
 */
public class EnWordPron extends ScoreParam {

    private static final String CORE_TYPE = "en.word.pron";

    public EnWordPron(String refText) {
        super(CORE_TYPE, refText);
    }
}
