/*
 * Hands the fixed name cn.sent.raw and the reference text, plain or as a RefText, to ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the cn.sent.raw kernel.
 */
public class CnSentRaw extends ScoreParam {

    private static final String CORE_TYPE = "cn.sent.raw";

    public CnSentRaw(String refText) {
        super(CORE_TYPE, refText);
    }

    public CnSentRaw(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
