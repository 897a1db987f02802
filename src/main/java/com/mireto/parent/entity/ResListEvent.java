/*
 * Event carrying the UpLoadRes list produced by an upload; the list reference is kept as given, so
 * the receiver sees the sender's own list object.
 */
package com.mireto.parent.entity;

import com.mireto.common.model.UpLoadRes;
import java.io.Serializable;
import java.util.List;

/**
 * 文件上传完成后的资源列表
 */
public class ResListEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<UpLoadRes> resList;

    public ResListEvent(List<UpLoadRes> resList) {
        this.resList = resList;
    }

    public List<UpLoadRes> getResList() {
        return resList;
    }

    public void setResList(List<UpLoadRes> resList) {
        this.resList = resList;
    }

}
