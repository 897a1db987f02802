/*
 * Links a public space to one EduResource, together with the scopes that apply to it and the
 * sharing user's info. Some getters read through the resource, so callers get a URL list or a type
 * even when the resource is null.
 */
package com.mireto.parent.entity;

import com.mireto.student.entity.EduResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：    公开资源关联
 */

public class PublicResRelation implements Serializable{

    private static final long serialVersionUID = -8108671555315488173L;

    private String id;
    private String publicId;
    private String resourceId;
    private EduResource resource;
    private List<Scope> scopes;
    private SimpleUserInfo simpleUserInfo;

    public String getId() {
        return id;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public EduResource getResource() {
        return resource;
    }

    /**
     * Builds a new list on each call. It holds one element, the resource's full path, or is empty
     * when resource is null.
     */
    public ArrayList<String> getUrls(){
        ArrayList<String> urls = new ArrayList<>();
        if (resource != null){
            urls.add(resource.getFullPath());
        }
        return urls;
    }

    /**
     * Returns an empty string rather than null when no resource is attached.
     */
    public String getType() {
        return resource != null ? resource.getType() : "";
    }

    public SimpleUserInfo getSimpleUserInfo() {
        return simpleUserInfo;
    }

    /**
     * This non-static inner class is a different type from the top-level Scope in this package,
     * and the name Scope inside this class refers to it. Serializing an instance also serializes
     * its enclosing PublicResRelation.
     */
    public class Scope implements Serializable{
        private String pubResId;
        private int scope;

        public int getScope() {
            return scope;
        }
    }

    public List<Scope> getScopes() {
        return scopes;
    }
}
