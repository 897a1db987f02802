/*
 * Holds a feedback record's content and creation date but declares no accessors, so the fields
 * cannot be read through this class.
 */
package com.mireto.manager.entity;

import java.io.Serializable;

/**
 * 提交反馈后服务器返回的反馈记录（只用来判断解析是否成功）
 */
public class MaFeedBack implements Serializable {
    private static final long serialVersionUID = -1457309820465717340L;

    private String content;
    private String createDate;
}
