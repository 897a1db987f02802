/*
 * Describes a file found on local storage by name, path and optional size, with a check flag for
 * selection. getType derives a document category from the file name's extension. It does not
 * return the type field, which setType writes but no getter here reads.
 */
package com.mireto.parent.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 功能：SD卡文件
 */

public class SDFile implements Serializable{

    private static final long serialVersionUID = 404278736969675031L;

    private String size;
    private String absolutePath;
    private String fileName;
    String type;
    private boolean check;

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves size null.
     */
    public SDFile(String fileName, String absolutePath) {
        this.fileName = fileName;
        this.absolutePath = absolutePath;
    }

    public SDFile(String size, String fileName, String absolutePath) {
        this.size = size;
        this.fileName = fileName;
        this.absolutePath = absolutePath;
    }

    public String getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the text from the last '.' onward, inclusive. For example, notes.v2.PDF gives .PDF.
     * A name without a dot, or a null name, gives an empty string.
     */
    public String getSuffix(){
        return fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf("."),fileName.length()) : "";
    }

    /**
     * Lowercases the suffix and then maps it. .ppt, .pdf, .doc or .docx, .xls or .xlsx, and .txt
     * give ppt, pdf, word, excel and txt. No suffix, or any other suffix such as .pptx, gives
     * other. For example, notes.v2.PDF becomes .pdf and returns pdf.
     */
    public String getType(){
        String suffix = getSuffix();
        if (!TextUtils.isEmpty(suffix)){
            suffix = suffix.toLowerCase();
        }else {
            return "other";
        }
        if (TextUtils.equals(suffix,".ppt")){
            return "ppt";
        }else
        if (TextUtils.equals(suffix,".pdf")){
            return "pdf";
        }else
        if (TextUtils.equals(suffix,".doc") | TextUtils.equals(suffix,".docx")){
            return "word";
        }else
        if (TextUtils.equals(suffix,".xls") | TextUtils.equals(suffix,".xlsx")){
            return "excel";
        }else
        if (TextUtils.equals(suffix,".txt")){
            return "txt";
        }else {
            return "other";
        }
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
