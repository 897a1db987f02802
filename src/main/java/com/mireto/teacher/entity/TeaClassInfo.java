/*
 * A teacher's class, made of a name, an id and a subject list. The getter and setter names differ
 * from the field names; for example, getClassName reads teacherClass.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @描述: 教师班级信息
 */
public class TeaClassInfo implements Serializable {

    private static final long serialVersionUID = -501271551457281178L;
    private String teacherClass;
    private String teacherClassId;
    private List<TeaClassSub> teacherClassesSubject;

    public String getClassName() {
        return teacherClass;
    }

    public String getClassId() {
        return teacherClassId;
    }

    /**
     * Only the first subject's flag counts and later subjects are ignored. A null or empty list
     * gives false.
     */
    public boolean isIfDefault() {
        if (teacherClassesSubject != null && !teacherClassesSubject.isEmpty()) {
            return teacherClassesSubject.get(0).isIfDefault();
        }
        return false;
    }

    public void setClassId(String classId) {
        teacherClassId = classId;
    }

    public void setClassName(String className) {
        this.teacherClass = className;
    }
}
