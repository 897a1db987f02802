/*
 * Read-only result shape: there are getters but no setters or constructor arguments, so values can
 * only arrive through reflection, such as a JSON mapper.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 分页数据 {count, length（总页数）, list}；出错时服务端返回 {status, error, message}
 */
public class PageModel<T> implements Serializable {

    private int count;
    private int length;
    private T list;
    /**
     * Unset ints stay 0 and unset references stay null; ConnectUtil.checkError treats status 400
     * or more as failure.
     */
    private int status;
    private String error;
    private String message;

    public int getCount() {
        return count;
    }

    public int getLength() {
        return length;
    }

    public T getList() {
        return list;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
