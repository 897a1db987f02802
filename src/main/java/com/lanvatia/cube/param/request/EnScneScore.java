/*
 * Hands the fixed name en.scne.score to ScoreParam; the reference text comes only as a RefText.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of the en.scne.score kernel.
 */
public class EnScneScore extends ScoreParam {

    private static final String CORE_TYPE = "en.scne.score";

    public EnScneScore(RefText refText) {
        super(CORE_TYPE, refText);
    }
}
