/*
 * Serializable class member with id, name and photo, plus check and add flags, and helpers that
 * turn the name into pinyin through PinYinUtils.
 */
package com.mireto.teacher.entity;

import android.text.TextUtils;
import com.mireto.common.utils.PinYinUtils;
import java.io.Serializable;

/**
 * 班级成员
 */
public class ClassMemberEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String photo;
    /**
     * check and add start false; the constructor sets only id, name and photo.
     */
    private boolean check;
    private boolean add;

    public ClassMemberEntity(String id, String name, String photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    /**
     * Converts the name on every call; nothing is cached.
     */
    public String getPinyin() {
        return PinYinUtils.getPinyin(name);
    }

    /**
     * 姓名拼音的首字母
     */
    public String getHeaderWord() {
        // Example: a pinyin of "zhangsan" gives "z"; an empty or null pinyin gives an empty string
        // instead of failing on substring.
        String pinyin = PinYinUtils.getPinyin(name);
        String headword = "";
        if (!TextUtils.isEmpty(pinyin)) {
            headword = pinyin.substring(0, 1);
        }
        return headword;
    }
}
