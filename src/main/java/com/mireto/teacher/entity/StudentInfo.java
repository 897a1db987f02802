/*
 * Student or contact profile built on HeadModel. It adds values derived for sorting and display:
 * the pinyin of the name, its first letter, and a photo path checked against a default-image
 * pattern. The derived values are recomputed on each call and not cached.
 */
package com.mireto.teacher.entity;

import android.text.TextUtils;

import com.mireto.common.utils.PinYinUtils;
import com.mireto.parent.entity.HeadModel;

import java.io.Serializable;

public class StudentInfo extends HeadModel implements Serializable{

    private static final long serialVersionUID = -4128226787647377903L;

    private String id;
    private String name;

    private String photo;
    private String sex;
    private String loginName;
    private String loginIp;
    private String loginDate;
    private String roleName;
    private String roleEnName;

    private String relation;
    private String phone;
    private String mobile;
    private String qq;
    private String email;
    private String remarks;
    private String createDate;
    private String companyName;
    private String officeName;
    /**
     * Runs the name through PinYinUtils on every call; nothing is stored.
     */
    public String getPinyin(){
        String pinyin = PinYinUtils.getPinyin(name);
        return pinyin;
    }
    /**
     * Takes the first character of the pinyin; for example, "zhang" gives "z". An empty or null
     * pinyin yields "" instead of reaching substring.
     */
    public String getHeaderWord(){
        String pinyin = PinYinUtils.getPinyin(name);
        String headword = "";
        if(!TextUtils.isEmpty(pinyin)){
            headword = pinyin.substring(0,1);
        }
        return headword;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // 默认头像路径视为无头像
    public String getPhoto() {
        if(photo != null){
            if(photo.contains("/static/images/")){
                return "";
            }else {
                return photo;
            }
        }
        return photo;
    }

    public String getRelation() {
        return relation;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getRoleEnName() {
        return roleEnName;
    }
}
