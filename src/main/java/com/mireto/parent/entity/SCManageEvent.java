/*
 * Event sent after a school or class choice. The two constructors fill different fields: the name
 * form leaves childList null and the list form leaves schoolName null, so a receiver can tell
 * which case it has by which one is null.
 */
package com.mireto.parent.entity;

import com.mireto.teacher.entity.TestNjChild;

import java.util.List;

/**
 * 学校或年级班级选择后通知：选了学校时带学校 id 和名称，选了班级时带所选列表
 */
public class SCManageEvent {

    private String schoolId;
    private String schoolName;
    private List<TestNjChild> childList;

    public SCManageEvent(String schoolId, String schoolName) {
        this.schoolId = schoolId;
        this.schoolName = schoolName;
    }

    public SCManageEvent(String schoolId, List<TestNjChild> childList) {
        this.schoolId = schoolId;
        this.childList = childList;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public List<TestNjChild> getChildList() {
        return childList;
    }
}
