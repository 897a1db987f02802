/*
 * Serializable bean for an error reply with getters only, so its fields can be filled only through
 * reflection, such as Gson parsing; status stays 0 when the field is absent.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 错误返回 {error, error_description, message, status}
 */
public class ErrorModel implements Serializable {

    private String error;
    private String error_description;
    private String message;
    private int status;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
