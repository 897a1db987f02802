/*
 * Hands the fixed name en.comm.cont and a plain reference text to ScoreParam.
 */
package com.lanvatia.cube.param.request;

/**
 * Request of the en.comm.cont kernel.
 */
public class EnCommCont extends ScoreParam {

    private static final String CORE_TYPE = "en.comm.cont";

    public EnCommCont(String refText) {
        super(CORE_TYPE, refText);
    }
}
