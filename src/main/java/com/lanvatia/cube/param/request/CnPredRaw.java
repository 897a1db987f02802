/*
 * Hands the fixed name cn.pred.raw and the reference text, plain or as a RefText, to ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the cn.pred.raw kernel.
 */
public class CnPredRaw extends ScoreParam {

    private static final String CORE_TYPE = "cn.pred.raw";

    public CnPredRaw(String refText) {
        super(CORE_TYPE, refText);
    }

    public CnPredRaw(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
