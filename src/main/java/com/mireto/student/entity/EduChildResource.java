/*
 * Describes one stored file as a serializable bean with getters and setters: its location parts,
 * size, type, vendor data, original name, tag and owner. getFullPath builds an address from
 * serverFullPath, fullPath and baseUrl, and getOrigName trims the extension when ext matches.
 * getOwenerId reads the id from the attached SimpleUserInfo. The class annotation names AreaItem
 * as its tree item class for the tree recycler view library.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.common.city.AreaItem;
import com.mireto.parent.entity.SimpleUserInfo;
import com.mireto.teacher.entity.WYTResource;

import java.io.Serializable;

@TreeItemClass(iClass = AreaItem.class)
public class EduChildResource implements Serializable {
    private static final long serialVersionUID = -3407548839480434189L;

    private String id;
    private String baseUrl;
    private String fullPath;
    private int width;
    private int height;
    private String type;
    private EduVendorResource vendorResource;
    private WYTResource glVendorResource;
    private String ext;
    private String origName;
    private String bosDocId;
    /**
     * Whenever this is non-empty it takes precedence over fullPath and baseUrl in getFullPath.
     */
    private String serverFullPath;
    private SimpleUserInfo simpleUserInfo;
    private TcResourceTag tcResourceTag;
    private String tagId;
    private String videoId;



    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null becomes an empty string, so the concatenation in getFullPath never inserts the text
     * "null".
     */
    public String getBaseUrl() {
        return baseUrl != null ? baseUrl : "";
    }

    @Override
    public String toString() {
        return "EduChildResource{" +
                "id='" + id + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", type='" + type + '\'' +
                ", vendorResource=" + vendorResource +
                ", glVendorResource=" + glVendorResource +
                ", ext='" + ext + '\'' +
                ", origName='" + origName + '\'' +
                ", bosDocId='" + bosDocId + '\'' +
                ", serverFullPath='" + serverFullPath + '\'' +
                ", simpleUserInfo=" + simpleUserInfo +
                ", tcResourceTag=" + tcResourceTag +
                ", tagId='" + tagId + '\'' +
                ", videoId='" + videoId + '\'' +
                '}';
    }

    /**
     * Picks serverFullPath if it is non-empty. Otherwise it keeps fullPath as is when it starts
     * with "http", which also covers "https", or else prepends baseUrl. The result is returned
     * only if it starts with "http", so the answer is always empty or http-prefixed. Example:
     * serverFullPath empty, baseUrl null and fullPath "img/a.png" give "img/a.png", which fails
     * the final check and returns "".
     */
    public String getFullPath() {

        String url = "";
        if (!TextUtils.isEmpty(serverFullPath)) {
            url = serverFullPath;
        } else if (!TextUtils.isEmpty(fullPath)) {
            if (fullPath.startsWith("http") | fullPath.startsWith("https")) {
                url = fullPath;
            } else {
                url = getBaseUrl() + fullPath;
            }
        }

        // A relative fullPath joined to an empty or non-http baseUrl is rejected here.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http") | url.startsWith("https")) {
                return url;
            }
        }
        return "";
    }

    public EduVendorResource getVendorResource() {
        return vendorResource;
    }

    public WYTResource getGlVendorResource() {
        return glVendorResource;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getExt() {
        return ext;
    }

    public String getType() {
        return type;
    }

    /**
     * 得到文件的名字，不包含后缀
     */
    public String getOrigName() {
        // Trims only when origName has a dot, ext is set and origName contains ext anywhere, and
        // the cut falls at the last dot. Example: origName "notes.v2.pdf" with ext "pdf" gives
        // "notes.v2". With ext null it stays "notes.v2.pdf".
        if(origName == null ||!origName.contains(".") || ext == null || !origName.contains(ext))
            return origName;
        return origName.substring(0, origName.lastIndexOf("."));
    }

    /**
     * Returns origName untouched, unlike getOrigName.
     */
    public String getRawName(){
        return origName;
    }

    public String getBosDocId() {
        return bosDocId;
    }

    /**
     * Gives an empty string when no SimpleUserInfo is attached, and otherwise whatever its getId
     * returns.
     */
    public String getOwenerId() {
        return simpleUserInfo != null ? simpleUserInfo.getId() : "";
    }

    public void setOrigName(String origName){
        this.origName = origName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }
    public void setVendorResource(EduVendorResource vendorResource) {
        this.vendorResource = vendorResource;
    }

    public void setGlVendorResource(WYTResource glVendorResource) {
        this.glVendorResource = glVendorResource;
    }
    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setBosDocId(String bosDocId) {
        this.bosDocId = bosDocId;
    }
    public void setServerFullPath(String serverFullPath) {
        this.serverFullPath = serverFullPath;
    }

    public void setTcResourceTag(TcResourceTag tcResourceTag) {
        this.tcResourceTag = tcResourceTag;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to its enclosing
     * EduChildResource. Only groupName is readable.
     */
    class TcResourceTag implements java.io.Serializable {

        private String id;
        private String groupName;

        public String getGroupName() {
            return groupName;
        }
    }
}
