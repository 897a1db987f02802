/*
 * Describes one picture item: title, file path, file type, an in-memory Bitmap and an add flag.
 * Each constructor fills a different subset and leaves the rest null or false. The bitmap is
 * transient, so serializing the model keeps path and title but drops the image. After
 * deserialization the bitmap is null.
 */
package com.mireto.parent.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PictureModel implements Serializable {


    private static final long serialVersionUID = -2611761310522000583L;

    /**
     * getTitle and setTitle read and write the same word_title field as getWord_title and
     * setWord_title.
     */
    public String getTitle() {
        return word_title;
    }

    public void setTitle(String title) {
        this.word_title = title;
    }

    private String word_title;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String filePath;
    private String fileType;

    public PictureModel(String word_title, String filePath, String fileType) {
        this.word_title = word_title;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    /**
     * Sets only the add flag. Title, path, type and bitmap stay null.
     */
    public PictureModel(boolean    add){
        this.add = add;
    }

    public String getWord_title() {
        return word_title;
    }

    public void setWord_title(String word_title) {
        this.word_title = word_title;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Sets only the bitmap. Title, path and type stay null, and add stays false.
     */
    public PictureModel(Bitmap bitmap){
        this.bitmap=bitmap;
    }

    /**
     * The argument order differs from the three-string constructor: bitmap, then path, then title.
     * fileType is left null.
     */
    public PictureModel(Bitmap bitmap, String filePath, String word_title){
        this.bitmap=bitmap;
        this.filePath=filePath;
        this.word_title=word_title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private transient Bitmap bitmap;

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    private boolean add;
}
