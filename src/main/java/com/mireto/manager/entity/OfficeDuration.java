/*
 * Serializable entry with an id, a name and a duration kept as text, which getDuration reduces to
 * a whole number.
 */
package com.mireto.manager.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class OfficeDuration implements Serializable {

    private static final long serialVersionUID = -4149054623415433068L;
    private String id;
    private String name;
    private String duration;
    private String unit;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses the text before the first space, or the whole text, as a double and truncates it, so
     * "2.5 h" gives 2. Null or empty text gives 0, and a non-numeric first token makes parseDouble
     * throw NumberFormatException.
     */
    public int getDuration() {

        if (!TextUtils.isEmpty(duration)) {
            int num;
            if (duration.contains(" ")) {
                String[] strs = duration.split(" ");
                num = (int) Double.parseDouble(strs[0]);
            } else {
                num = (int) Double.parseDouble(duration);
            }
            return num;
        } else {
            return 0;
        }
    }

}
