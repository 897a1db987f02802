/*
 * Hands the fixed name en.osey.score to ScoreParam; the reference text comes only as a RefText.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.osey.score kernel.
 */
public class EnOseyScore extends ScoreParam {

    private static final String CORE_TYPE = "en.osey.score";

    public EnOseyScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
