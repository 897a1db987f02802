/*
 * A serializable data holder for one classroom record: the class, textbook and text ids, the
 * subject, an int status, the creator and a subject icon resource. It has only plain getters and
 * setters, with no logic and no checks on the values. Creator is nested and also serializable, but
 * it declares getters only.
 */
package com.mireto.teacher.fragment.shouke;

import com.mireto.student.entity.EduResource;
import java.io.Serializable;

/**
 * 课堂：班级、教材、课时、科目与创建人
 */
public class ClassRoom implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after class changes that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String classId;
    private String textbookId;
    private String textId;
    private String subject;
    private int status;
    private Creator creator;
    /**
     * Because ClassRoom is Serializable, serializing an instance with a non-null subjectIcon needs
     * EduResource to be Serializable as well.
     */
    private EduResource subjectIcon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Creator getCreator() {
        return creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    public EduResource getSubjectIcon() {
        return subjectIcon;
    }

    public void setSubjectIcon(EduResource subjectIcon) {
        this.subjectIcon = subjectIcon;
    }

    /**
     * 创建人
     */
    public static class Creator implements Serializable {
        /**
         * Creator declares no setters or constructor arguments, so nothing in this class assigns
         * these fields.
         */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
