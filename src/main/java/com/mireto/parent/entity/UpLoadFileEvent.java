/*
 * Event carrying the EduFileModel list for uploaded teaching files; the list is kept by reference
 * exactly as it was passed to the constructor or to setList.
 */
package com.mireto.parent.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 授课资源上传完成后的文件列表
 */
public class UpLoadFileEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EduFileModel> list;

    public UpLoadFileEvent(List<EduFileModel> list) {
        this.list = list;
    }

    public List<EduFileModel> getList() {
        return list;
    }

    public void setList(List<EduFileModel> list) {
        this.list = list;
    }

}
