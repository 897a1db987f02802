/*
 * Hands the fixed name cn.word.raw and the reference text, plain or as a RefText, to ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the cn.word.raw kernel.
 */
public class CnWordRaw extends ScoreParam {

    private static final String CORE_TYPE = "cn.word.raw";

    public CnWordRaw(String refText) {
        super(CORE_TYPE, refText);
    }

    public CnWordRaw(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
