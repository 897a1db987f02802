/*
 * Event pairing one local SDFile with the int that marks it as selected or unselected;
 * FileChildAdapter sends it to the host page when a row is ticked.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 选中(0)或取消选中(1)一个本地文件
 */
public class FileAddEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private SDFile file;
    private int type;

    public FileAddEvent(SDFile file, int type) {
        this.file = file;
        this.type = type;
    }

    public SDFile getFile() {
        return file;
    }

    public void setFile(SDFile file) {
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
