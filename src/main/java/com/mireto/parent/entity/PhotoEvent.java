/*
 * Event handing a loaded avatar Bitmap to every listening page; the bitmap is set in the
 * constructor and can be swapped through setMessage.
 */
package com.mireto.parent.entity;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * 头像图片取到后通知各页面
 */
public class PhotoEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private Bitmap message;

    public PhotoEvent(Bitmap message) {
        this.message = message;
    }

    public Bitmap getMessage() {
        return message;
    }

    public void setMessage(Bitmap message) {
        this.message = message;
    }

}
