/*
 * Builds a ScoreParam request whose core type is fixed to en.strn.score and whose reference text
 * is a RefText object.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.strn.score kernel.
 */
public class EnStrnScore extends ScoreParam {

    private static final String CORE_TYPE = "en.strn.score";

    public EnStrnScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
