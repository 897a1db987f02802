/*
 * Carries a document's type, file name, extension, full path and document id, plus a separate
 * newFullpath that only its setter fills. Every field has a getter and setter. The fields other
 * than newFullpath are package-visible rather than private.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class BaiduDemo implements Serializable {
    String type;

    public String getNewFullpath() {
        return newFullpath;
    }

    public void setNewFullpath(String newFullpath) {
        this.newFullpath = newFullpath;
    }

    /**
     * The constructor does not set this field, so it stays null until setNewFullpath is called.
     * toString leaves it out.
     */
    String newFullpath;
    String fileName;
    String ext;
    String fullPath;

    String bosDocId;

    /**
     * Takes every field except newFullpath, in the order type, fileName, ext, fullPath, bosDocId.
     */
    public BaiduDemo(String type, String fileName, String ext, String fullPath, String bosDocId) {
        this.type = type;
        this.fileName = fileName;
        this.ext = ext;
        this.fullPath = fullPath;
        this.bosDocId = bosDocId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * Gives debug text of the form BaiduDemo{type='…', …}. A null field prints as null, because
     * string concatenation turns a null into that text.
     */
    @Override
    public String toString() {
        return "BaiduDemo{" +
                "type='" + type + '\'' +
                ", fileName='" + fileName + '\'' +
                ", ext='" + ext + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", bosDocId='" + bosDocId + '\'' +
                '}';
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getBosDocId() {
        return bosDocId;
    }

    public void setBosDocId(String bosDocId) {
        this.bosDocId = bosDocId;
    }
}
