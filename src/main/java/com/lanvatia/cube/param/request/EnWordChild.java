/*
 * Builds a ScoreParam request with core type en.word.child, taking the reference text either as a
 * plain string or as a RefText object.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.word.child kernel.
 */
public class EnWordChild extends ScoreParam {

    private static final String CORE_TYPE = "en.word.child";

    public EnWordChild(String refText) {
        super(CORE_TYPE, refText);
    }

    public EnWordChild(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
