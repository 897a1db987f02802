/*
 * Describes one stored file resource as a serializable bean. Besides its own location, size, type,
 * storage and name fields, it can hold a list of PhotoModel entries, a list of EduChildResource
 * children and a CombineInfo. getFullPath resolves the address from serverFullPath, fullPath and
 * baseUrl, getOrigName trims a matching extension, and getOwenerId reads the owner from
 * SimpleUserInfo. The class annotation names CountyItemParent as its tree item class for the tree
 * recycler view library.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.common.city.CountyItemParent;
import com.mireto.parent.entity.CombineInfo;
import com.mireto.parent.entity.SimpleUserInfo;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.entity.WYTResource;

import java.io.Serializable;
import java.util.List;

@TreeItemClass(iClass = CountyItemParent.class)
public class EduResource implements Serializable {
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
    private String storage;
    private String origName;
    private String bosDocId;
    /**
     * When non-empty, this wins over fullPath and baseUrl in getFullPath.
     */
    private String serverFullPath;
    private String bosFileId;
    private SimpleUserInfo simpleUserInfo;
    private CombineInfo combineInfo;
    private TcResourceTag tcResourceTag;
    /**
     * Set and read as the same list reference through setUrlList and getUrlList.
     */
    private List<PhotoModel> urlList;
    /**
     * Each child resolves its own address with the same rules as getFullPath here; the parent does
     * not combine them.
     */
    private List<EduChildResource> childResource;

    private String videoId;



    public String getVideoId() {
        return videoId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null is mapped to "" so getFullPath can prepend it without producing "null".
     */
    public String getBaseUrl() {
        return baseUrl != null ? baseUrl : "";
    }

    @Override
    public String toString() {
        return "EduResource{" +
                "id='" + id + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", type='" + type + '\'' +
                ", vendorResource=" + vendorResource +
                ", glVendorResource=" + glVendorResource +
                ", ext='" + ext + '\'' +
                ", storage='" + storage + '\'' +
                ", origName='" + origName + '\'' +
                ", bosDocId='" + bosDocId + '\'' +
                ", serverFullPath='" + serverFullPath + '\'' +
                ", bosFileId='" + bosFileId + '\'' +
                ", simpleUserInfo=" + simpleUserInfo +
                ", combineInfo=" + combineInfo +
                ", tcResourceTag=" + tcResourceTag +
                ", urlList=" + urlList +
                ", childResource=" + childResource +
                ", videoId='" + videoId + '\'' +
                '}';
    }

    /**
     * Order of choice: a non-empty serverFullPath, then fullPath kept whole if it starts with
     * "http" (which includes "https"), then baseUrl plus fullPath. Anything that does not start
     * with "http" at the end becomes "". Example: an empty serverFullPath with fullPath "x/y.doc"
     * and baseUrl null gives "".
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
        // Strips from the last dot only if origName has a dot and ext is non-null and appears
        // somewhere in origName. "a.b.txt" with ext "txt" gives "a.b", and the same name with ext
        // "pdf" is returned whole.
        if(origName == null ||!origName.contains(".") || ext == null || !origName.contains(ext))
            return origName;
        return origName.substring(0, origName.lastIndexOf("."));
    }

    /**
     * Unmodified origName, extension included.
     */
    public String getRawName(){
        return origName;
    }

    public String getBosDocId() {
        return bosDocId;
    }

    public String getStorage() {
        return storage;
    }

    public String getBosFileId() {
        return bosFileId;
    }

    /**
     * Gives an empty string, not null, when simpleUserInfo is absent.
     */
    public String getOwenerId() {
        return simpleUserInfo != null ? simpleUserInfo.getId() : "";
    }

    public void setOrigName(String origName){
        this.origName = origName;
    }

    public void setUrlList(List<PhotoModel> urlList) {
        this.urlList = urlList;
    }

    public List<PhotoModel>  getUrlList() {
        return urlList;
    }

    public List<EduChildResource> getChildResource() {
        return childResource;
    }

    public void setChildResource(List<EduChildResource> childResource) {
        this.childResource = childResource;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CombineInfo getCombineInfo() {
        return combineInfo;
    }

    /**
     * This is a non-static inner class bound to its enclosing EduResource. It exposes only
     * groupName.
     */
    class TcResourceTag implements java.io.Serializable {

        private String id;
        private String groupName;

        public String getGroupName() {
            return groupName;
        }
    }
}
