/*
 * Holds a user's profile as returned data: id, uid, name, roles, office, photo and an expiry date.
 * It also has two flags, add and isOwner, that callers can set. Some getters reshape values for
 * display. The class name comes from the office, and the photo is blanked when it lies under
 * /static/images/. The expiry date becomes a year-month-day text with Chinese unit characters.
 */
package com.mireto.parent.entity;

import com.mireto.teacher.model.Office;

import java.io.Serializable;

/***
 * 用户信息类
 * **/

public class EduUser extends HeadModel implements Serializable{

    private static final long serialVersionUID = 5737051370862657719L;

    private String id;
    private String roleNames;
    private String roleEnName;

    private Office office;
    private String photo;
    private String name;
    private String expiredDate;

    private int uid;

    private boolean add;
    private boolean isOwner;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public Office getOffice() {
        return office;
    }

    /**
     * Returns an empty string when office is null, so a missing office does not throw here.
     */
    public String getClassName() {
        return this.office != null ? this.office.getName() : "";
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public String getRoleNames() {
        return roleNames;
    }

    public String getRoleEnName() {
        return roleEnName;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public String getPhoto() {
        return photo != null ? photo.contains("/static/images/") ? "" : photo : photo;
    }

    /**
     * Only a value containing both '-' and ' ' is reformatted. For example, a value shaped like
     * Y-M-D hh:mm is cut at the first space to Y-M-D and becomes Y年M月D日. Any other value,
     * including null, is returned unchanged.
     */
    public String getExpiredDate() {
        return expiredDate != null && expiredDate.contains("-") && expiredDate.contains(" ")
                ? getMonthAndDay(expiredDate.split(" ")[0])
                : expiredDate;
    }

    /**
     * If the text has fewer than three '-' parts, indexing throws. The catch then returns the raw
     * expiredDate field, not the argument.
     */
    private String getMonthAndDay(String str) {
        try {
            String[] temp = str.split("-");
            return temp[0] + "年" + temp[1] + "月" + temp[2] + "日";
        } catch (Exception e) {
            e.printStackTrace();
            return expiredDate;
        }
    }
}
