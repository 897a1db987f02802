/*
 * Holds an exchange failure as two strings, error and message, and has no numeric code field,
 * unlike OrderResult.
 */
package com.mireto.score.vo;

/**
 * 兑换失败返回
 */
public class OrderResultError {

    private String error;
    private String message;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
