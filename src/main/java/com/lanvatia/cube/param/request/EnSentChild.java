/*
 * Hands the fixed name en.sent.child and the reference text, plain or as a RefText, to ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.sent.child kernel.
 */
public class EnSentChild extends ScoreParam {

    private static final String CORE_TYPE = "en.sent.child";

    public EnSentChild(String refText) {
        super(CORE_TYPE, refText);
    }

    public EnSentChild(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
