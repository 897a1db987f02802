/*
 * Aggregates voice-test scores as six average/count pairs (os, ps, is, as, fs, rs), a start date
 * and a paged list of VoiceTestRank entries. Each average getter returns a primitive with null
 * mapped to 0, while each count getter passes the nullable Integer through.
 */
package com.mireto.student.entity;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class VoiceTestScore implements Serializable {

    private static final long serialVersionUID = 452689163253279737L;

    private Integer osCount;
    private Double osAvg;
    private String activeType;
    private Date startDate;
    private Double psAvg;

    private Integer psCount;
    private Double isAvg;
    private Integer isCount;
    private Double asAvg;
    private Integer asCount;
    private Double fsAvg;
    private Integer fsCount;
    private Double rsAvg;
    private Integer rsCount;

    /**
     * Each VoiceTestRank in the page formats its own average through its getOsAvg.
     */
    private PageModel<List<VoiceTestRank>> rankList;

    /**
     * All six average getters follow this pattern: a missing value reads as 0, so callers cannot
     * tell it apart from a real zero.
     */
    public double getOsAvg() {
        return osAvg != null ? osAvg : 0;
    }

    public double getPsAvg() {
        return psAvg != null ? psAvg : 0;
    }

    public double getIsAvg() {
        return isAvg != null ? isAvg : 0;
    }

    public double getAsAvg() {
        return asAvg != null ? asAvg : 0;
    }

    public double getFsAvg() {
        return fsAvg != null ? fsAvg : 0;
    }

    public double getRsAvg() {
        return rsAvg != null ? rsAvg : 0;
    }

    /**
     * Returned as a nullable Integer. Assigning it straight to an int throws NullPointerException
     * when the field is absent, and the same holds for the other five count getters.
     */
    public Integer getOsCount() {
        return osCount;
    }

    public Integer getPsCount() {
        return psCount;
    }

    public Integer getIsCount() {
        return isCount;
    }

    public Integer getAsCount() {
        return asCount;
    }

    public Integer getFsCount() {
        return fsCount;
    }

    public Integer getRsCount() {
        return rsCount;
    }

    public PageModel<List<VoiceTestRank>> getRankList() {
        return rankList;
    }
}
