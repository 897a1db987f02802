/*
 * Holds one challenge's statistics: date range, question counts, points, percentages and status.
 * The class has no setters, and its getters either pass fields through or tidy them, as
 * getTotalPoints and getStartDate do.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class ChallengeStats implements Serializable {

    private static final long serialVersionUID = 8047282961214440944L;

    private String id;
    private String startDate;
    private String endDate;
    private Integer totalCount;
    private Integer rightCount;
    private Integer wrongCount;
    private Integer missCount;
    private Double totalPoints;
    private Double rightPercent;
    private Double wrongPercent;

    private Integer status;

    public Integer getStatus() {
        return this.status;
    }


    /**
     * Unboxes totalPoints and gives 0 when it is null, so callers get a primitive without a null
     * check.
     */
    public double getTotalPoints() {
        return totalPoints != null ? totalPoints : 0;
    }

    /**
     * Keeps the part before the first space and turns hyphens into dots, so 'YYYY-MM-DD hh:mm'
     * becomes 'YYYY.MM.DD'. A value with no space comes back unchanged, hyphens included. Null or
     * empty gives an empty string.
     */
    public String getStartDate() {

        if (!TextUtils.isEmpty(startDate)) {
            if (startDate.contains(" ")) {
                return startDate.split(" ")[0].replace("-", ".");
            }else{
                return startDate;
            }
        }
        return "";
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getTotalCount() {
        return totalCount;
    }


    public Integer getRightCount() {
        return rightCount;
    }

    public Integer getWrongCount() {
        return wrongCount;
    }

    public Integer getMissCount() {
        return missCount;
    }
}
