/*
 * Holds one ranked voice-test entry: osCount, osAvg, text, original name and resource id. Its
 * getters give display-ready values.
 */
package com.mireto.student.entity;

import java.io.Serializable;
import java.text.DecimalFormat;

public class VoiceTestRank implements Serializable {

    private static final long serialVersionUID = -651393455760882220L;

    private Integer osCount;
    private Double osAvg;
    private String text;
    private String origName;
    private String resourceId;

    /**
     * Formats osAvg to one decimal with the default locale's separator, so 87.66 becomes "87.7".
     * Null gives "0" with no decimal, which differs from the "0.0" that a stored zero produces.
     */
    public String getOsAvg() {
        if(osAvg!= null) {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(osAvg);
        }
        return "0";
    }

    /**
     * Unboxes osCount and gives 0 when it is null.
     */
    public int getOsCount() {
        return osCount != null ? osCount : 0;
    }

    public String getText() {
        return text;
    }

    /**
     * 得到文件的名字，不包含后缀
     */
    public String getOrigName() {
        // Cuts at the last dot whatever follows it, so "a.b.mp3" becomes "a.b". Null or dotless
        // names are returned as they are.
        if(origName == null||!origName.contains("."))
            return origName;
        return origName.substring(0, origName.lastIndexOf("."));
    }
}
