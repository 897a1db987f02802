/*
 * Serializable bean for one advertisement of an activity, with plain getters and setters and no
 * logic. Java serialization of an instance also needs the nested EduResource and StudyTreeEntity
 * objects to be serializable.
 */
package com.mireto.common.model;

import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.student.entity.EduResource;
import java.io.Serializable;

/**
 * 活动广告
 */
public class ActiveAds implements Serializable {

    private String id;
    private String name;
    /**
     * The type is free text; this class applies no check to its value.
     */
    private String type;
    /**
     * The url is stored exactly as given, with no validation or encoding.
     */
    private String url;
    private String desc;
    private EduResource resource;
    /**
     * It has the same type as resource but is kept separately; neither field is filled from the
     * other.
     */
    private EduResource sharedResource;
    private StudyTreeEntity attrItem;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public EduResource getResource() {
        return resource;
    }

    public void setResource(EduResource resource) {
        this.resource = resource;
    }

    public EduResource getSharedResource() {
        return sharedResource;
    }

    public void setSharedResource(EduResource sharedResource) {
        this.sharedResource = sharedResource;
    }

    public StudyTreeEntity getAttrItem() {
        return attrItem;
    }

    public void setAttrItem(StudyTreeEntity attrItem) {
        this.attrItem = attrItem;
    }

}
