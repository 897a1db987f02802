/*
 * Extends the shared question parts with one student's answer data: ids, a numeric type and its
 * name, an answer status, the answer items, the student's own answer items, and photo paths with
 * their uploaded resources. Content and resources come from QueModel, whose styled strings stay
 * transient there.
 */
package com.mireto.teacher.entity;

import com.mireto.common.model.UpLoadRes;
import com.mireto.student.entity.StuAnswerItem;
import java.io.Serializable;
import java.util.List;

/**
 * 学生作答的一道题
 */
public class QuestionModel extends QueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String qId;
    private String aId;
    private int type;
    private String typeName;
    private int answerStatus;
    /**
     * Null until set; unlike the inherited resource list, neither answer list has a default, so
     * callers must check for null.
     */
    private List<AnswerItem> answerItemVoList;
    private List<StuAnswerItem> studentAnswerItems;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(int answerStatus) {
        this.answerStatus = answerStatus;
    }

    public List<AnswerItem> getAnswerItemVoList() {
        return answerItemVoList;
    }

    public void setAnswerItemVoList(List<AnswerItem> answerItemVoList) {
        this.answerItemVoList = answerItemVoList;
    }

    public List<StuAnswerItem> getStudentAnswerItems() {
        return studentAnswerItems;
    }

    public void setStudentAnswerItems(List<StuAnswerItem> studentAnswerItems) {
        this.studentAnswerItems = studentAnswerItems;
    }

    // 本地拍照的答案图片与上传后的资源
    private List<String> imagePaths;
    /**
     * Not transient, so both lists travel with the object when it is serialized; each is null
     * until set.
     */
    private List<UpLoadRes> resIds;

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public List<UpLoadRes> getResIds() {
        return resIds;
    }

    public void setResIds(List<UpLoadRes> resIds) {
        this.resIds = resIds;
    }
}
