/*
 * Serializable wrapper around a single VoiceTestStats value, which is null until setStats is
 * called.
 */
package com.mireto.student.entity;

import java.io.Serializable;

public class VoiceTestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private VoiceTestStats stats;

    public VoiceTestStats getStats() {
        return stats;
    }

    public void setStats(VoiceTestStats stats) {
        this.stats = stats;
    }

}
