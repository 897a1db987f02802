/*
 * Builds a ScoreParam request with core type en.word.score; the reference text can be a plain
 * string or a RefText object.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.word.score kernel.
 */
public class EnWordScore extends ScoreParam {

    private static final String CORE_TYPE = "en.word.score";

    public EnWordScore(String refText) {
        super(CORE_TYPE, refText);
    }

    public EnWordScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
