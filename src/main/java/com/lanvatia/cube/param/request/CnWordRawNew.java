/*
 * Hands the fixed name cn.word.raw.new and the reference text, plain or as a RefText, to
 * ScoreParam.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the cn.word.raw.new kernel.
 */
public class CnWordRawNew extends ScoreParam {

    private static final String CORE_TYPE = "cn.word.raw.new";

    public CnWordRawNew(String refText) {
        super(CORE_TYPE, refText);
    }

    public CnWordRawNew(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
