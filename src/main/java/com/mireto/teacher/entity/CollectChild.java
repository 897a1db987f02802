/*
 * Serializable collected entry holding a type and type name, a question model, an EduResource, a
 * user id and a resource URL. getResUrl never returns null.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.EduResource;

import java.io.Serializable;

public class CollectChild implements Serializable{
    private static final long serialVersionUID = 3457276905689855992L;
    private String id;
    private String type;
    private String typeName;
    private HWQuestionModel question;
    private EduResource resource;
    private String userId;
    private String resUrl;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public HWQuestionModel getQuestion() {
        return question;
    }

    public EduResource getResource() {
        return resource;
    }

    /**
     * A null resUrl reads as an empty string.
     */
    public String getResUrl() {
        return resUrl != null ? resUrl : "";
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }
}
