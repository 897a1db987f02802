/*
 * Hands the fixed name cn.sent.raw.new and the reference text, plain or as a RefText, to
 * ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the cn.sent.raw.new kernel.
 */
public class CnSentRawNew extends ScoreParam {

    private static final String CORE_TYPE = "cn.sent.raw.new";

    public CnSentRawNew(String refText) {
        super(CORE_TYPE, refText);
    }

    public CnSentRawNew(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
