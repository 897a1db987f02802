/*
 * Holds a teacher's school id and name, one class id and name, and the list of classes the teacher
 * teaches, each as a TeaClassInfo. The single class fields sit beside the list, so callers choose
 * which to read; all start null.
 */
package com.mireto.teacher.entity;

import com.mireto.teacher.entity.TeaClassInfo;
import java.io.Serializable;
import java.util.List;

/**
 * 老师的学校与任课班级
 */
public class SCFullModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schoolId;
    private String schoolName;
    private String classId;
    private String className;
    /**
     * Null until set; there is no empty-list default.
     */
    private List<TeaClassInfo> teacherClasses;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<TeaClassInfo> getTeacherClasses() {
        return teacherClasses;
    }

    public void setTeacherClasses(List<TeaClassInfo> teacherClasses) {
        this.teacherClasses = teacherClasses;
    }
}
