package com.lanvatia.cube.param.request;

/**
 * Request of the cn.sent.rec kernel.
 */
public class CnSentRec extends ScoreParam {

    private static final String CORE_TYPE = "cn.sent.rec";

    public CnSentRec(String refText) {
        super(CORE_TYPE, refText);
    }
}
