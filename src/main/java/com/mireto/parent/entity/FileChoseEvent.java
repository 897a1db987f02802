/*
 * Event carrying the chosen SDFile list; the constructor stores the given reference without
 * copying, so later changes to that list show through getFileList.
 */
package com.mireto.parent.entity;

import java.io.Serializable;
import java.util.List;

public class FileChoseEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<SDFile> fileList;

    public FileChoseEvent(List<SDFile> fileList) {
        this.fileList = fileList;
    }

    public List<SDFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<SDFile> fileList) {
        this.fileList = fileList;
    }

}
