/*
 * Serializable bean for the common server reply; status is 0 when the field is absent, and the
 * default-class request in StuNJClassFragment treats that as failure.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 服务端通用返回 {status, message}
 */
public class CommonResult implements Serializable {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
