/*
 * Describes one shared item and serializes it to JSON. toString always writes resId, attType,
 * title, content and imgUrl. switchType then adds the fields that belong to the attType value.
 * getParam replaces each null with an empty string. Constructors cover a reading share and a video
 * share; other kinds use the no-arg constructor and setters. Several per-kind fields, such as
 * videoUrl, soundUrl, voteId, homeworkId, exerciseId and the exam fields, have no setter in this
 * class.
 */
package com.mireto.parent.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 功能：    动态的所有类型
 */

public class ShareEntity implements Serializable {

    private static final long serialVersionUID = 6283975881317779389L;

    /**
     * 资源类型  "attType": "read"
     */
    private String attType;
    /**
     * 标题      "title": 标题"
     */
    private String title;
    /**
     * 图片
     */
    private String imgUrl;
    /**
     * 描述   "content": 描述
     */
    private String content;

    /**
     * Emitted only when attType is personZone.
     */
    private String userId;

    /**
     * Emitted only when attType is publicZone.
     */
    private String publicId;

    /**
     * 类型关联ID      "readId": 阅读ID
     */
    private String resId;
    /**
     * Emitted as readId only when attType is read. The read constructor copies the same id into
     * resId as well.
     */
    private String readId;

    //----------------------- 试题 -----------------
    /**
     * 问题ID
     */
    private String questionId;
    /**
     * 试题类型
     */
    private int questionType;

    //----------------------- 视频-----------------
    /**
     * 视频链接地址
     */
    private String videoUrl;
    /**
     * 视频封面
     */
    private String videoCoverUrl;
    //----------------------- 音频-----------------
    /**
     * 音频链接地址
     */
    private String soundUrl;
    /**
     * pdfUrl is emitted only for attType pdf, and imageUrl only for attType image. Neither is the
     * imgUrl written for every kind.
     */
    private String pdfUrl;
    private String imageUrl;

    /**
     * baiduDocId has a setter but no getter. It is emitted together with baiduDocType only for
     * attType baiduDoc.
     */
    private String baiduDocId;

    private String baiduDocType;

    public void setBaiduDocId(String baiduDocId) {
        this.baiduDocId = baiduDocId;
    }

    public String getBaiduDocType() {
        return baiduDocType;
    }

    public void setBaiduDocType(String baiduDocType) {
        this.baiduDocType = baiduDocType;
    }

    //------------------------------------ 投票
    private String voteId;

    //------------------------------------ 作业
    private String homeworkId;

    //------------------------------------ 考试
    private String examId;
    /**
     * examId, examType and examStatus are emitted together for attType exam.
     */
    private String examType;

    private String examStatus;

    //------------------------------------ 练习
    private String exerciseId;

    /**
     * videoId and videoName come from the four-argument constructor. They are emitted only for
     * attType polyvVideo. attType video uses videoUrl and videoCoverUrl instead.
     */
    private String videoId;

    private String videoName;

    public ShareEntity() {
    }

    /**
     * Sets readId and resId to the same value. When attType is read, the JSON carries that id
     * under both resId and readId.
     */
    public ShareEntity(String attType, String title, String readId) {
        this.attType = attType;
        this.title = title;
        this.readId = readId;
        this.resId = readId;
    }

    /**
     * Leaves resId null, so toString writes resId as an empty string.
     */
    public ShareEntity(String attType, String title, String videoId, String videoName) {
        this.attType = attType;
        this.title = title;
        this.videoId = videoId;
        this.videoName = videoName;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttType() {
        return attType;
    }

    public void setAttType(String attType) {
        this.attType = attType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    /**
     * Builds a fresh Gson JsonObject on each call, with the common fields first and the
     * kind-specific ones after. For example, attType read, title T and readId 7 give
     * {"resId":"7","attType":"read","title":"T","content":"","imgUrl":"","readId":"7"}.
     */
    @Override
    public String toString() {
        JsonObject object = new JsonObject();
        object.addProperty("resId", getParam(resId));
        object.addProperty("attType", getParam(attType));
        object.addProperty("title", getParam(title));
        object.addProperty("content", getParam(content));
        object.addProperty("imgUrl", getParam(imgUrl));
        switchType(object);
        return object.toString();
    }

    /**
     * attType must not be null, because a switch on a null String throws NullPointerException. An
     * unknown value matches no case and adds nothing beyond the common fields.
     */
    private void switchType(JsonObject object) {
        switch (attType) {
            case "read":
                object.addProperty("readId", getParam(readId));
                break;
            case "video":
                object.addProperty("videoUrl", getParam(videoUrl));
                object.addProperty("videoCoverUrl", getParam(videoCoverUrl));
                break;
            case "sound":
                object.addProperty("soundUrl", getParam(soundUrl));
                break;
            case "pdf":
                object.addProperty("pdfUrl", getParam(pdfUrl));
                break;
            case "image":
                object.addProperty("imageUrl", getParam(imageUrl));
                break;
            case "baiduDoc":
                object.addProperty("baiduDocId", getParam(baiduDocId));
                object.addProperty("baiduDocType", getParam(baiduDocType));
                break;
            case "question":
                object.addProperty("questionId", getParam(questionId));
                // questionType is an int, so it is written as a JSON number and does not go
                // through getParam. An unset value gives 0.
                object.addProperty("questionType", questionType);
                break;
            case "vote":
                object.addProperty("voteId", getParam(voteId));
                break;
            case "homework":
                object.addProperty("homeworkId", getParam(homeworkId));
                break;
            case "exam":
                object.addProperty("examId", getParam(examId));
                object.addProperty("examType", getParam(examType));
                object.addProperty("examStatus", getParam(examStatus));
                break;
            case "exercise":
                object.addProperty("exerciseId", getParam(exerciseId));
                break;
            case "polyvVideo":
                object.addProperty("videoId", getParam(videoId));
                object.addProperty("videoName", getParam(videoName));
                break;
            case "personZone":
                object.addProperty("userId", getParam(userId));
                break;
            case "publicZone":
                object.addProperty("publicId", getParam(publicId));
                break;
        }
    }

    /**
     * Maps null to an empty string, so every emitted key is present with a string value.
     */
    private String getParam(String param) {
        return param != null ? param : "";
    }
}
