/*
 * It has only a constructor and no accessors, so its values reach other code only through
 * serialization of its fields.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 教材：个人配置 DefaultBook 的值，写作 {"bookId":..,"bookName":..}（登录后 TeacherMainActivity、
 * StudentMainActivity 按这两个名字读回）
 */
public class BookModel implements Serializable {

    private String bookId;
    private String bookName;

    public BookModel(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

}
