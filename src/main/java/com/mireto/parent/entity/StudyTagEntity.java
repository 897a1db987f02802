/*
 * Describes one subject tag with its book and image, where the image comes from either a local
 * resource id or a url, plus a checked flag for selection.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class StudyTagEntity implements Serializable {
    private static final long serialVersionUID = -5209093644247885598L;
    private String subjectName, alias;
    private String bookId, bookName, imageUrl;
    private int imageRes;

    private boolean check;

    /**
     * Fills the bookName and imageRes variant. Alias and imageUrl stay null, though getAlias still
     * returns an empty string.
     */
    public StudyTagEntity(String subjectName, String bookId, String bookName, int imageRes) {
        this.subjectName = subjectName;
        this.bookId = bookId;
        this.bookName = bookName;
        this.imageRes = imageRes;
    }

    /**
     * Fills the alias and imageUrl variant. BookName stays null, imageRes stays 0 and check starts
     * false.
     */
    public StudyTagEntity(String subjectName, String alias, String bookId, String imageUrl) {
        this.subjectName = subjectName;
        this.alias = alias;
        this.bookId = bookId;
        this.imageUrl = imageUrl;
    }

    /**
     * Same as the four-argument url variant, but also sets the initial check state.
     */
    public StudyTagEntity(String subjectName, String alias, String bookId, String imageUrl, boolean check) {
        this.subjectName = subjectName;
        this.bookId = bookId;
        this.imageUrl = imageUrl;
        this.alias = alias;
        this.check = check;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 科目简称
     */
    public String getAlias() {
        if (alias != null) {
            return alias;
        }
        return "";
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
