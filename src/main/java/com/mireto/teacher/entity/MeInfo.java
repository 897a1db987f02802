/*
 * Serializable user profile with identity, contact, login, signature and referral fields. Only no
 * and fromReferralCode have setters here. getPhoto hides paths under "/static/images/" by
 * returning "" for them, while a missing photo still comes back as null.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

public class MeInfo implements Serializable{
    private static final long serialVersionUID = 2476407998584221885L;
    private String companyName;
    private String name;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    private String no;
    private String id;
    private String photo;
    private String roleName;
    private String remarks;
    private String createDate;
    private String loginName;
    private String email;
    private String phone;
    private String mobile;
    private String sex;
    private String qq;
    private String loginIp;
    private String loginDate;
    private String uid;
    private String signature;

    public String getFromReferralCode() {
        return fromReferralCode;
    }

    public void setFromReferralCode(String fromReferralCode) {
        this.fromReferralCode = fromReferralCode;
    }

    private String fromReferralCode;

    public String getCompanyName() {
        return companyName;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * A photo path containing "/static/images/", such as "x/static/images/y.png", returns "". Any
     * other path is returned as stored, and null stays null, so callers must handle both "" and
     * null.
     */
    public String getPhoto() {
        if(photo!=null){
            if(photo.contains("/static/images/")){
                return "";
            }else{
                return photo;
            }
        }else{
            return photo;
        }
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getQq() {
        return qq;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public String getLoginDate() {
        return loginDate;
    }

    public String getUid() {
        return uid;
    }

    public String getSignature() {
        return signature;
    }
}
