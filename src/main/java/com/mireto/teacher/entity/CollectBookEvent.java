/*
 * Serializable event carrying the id and name of a textbook whose collected state changed; both
 * are set at construction and may be replaced by setters.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * 收藏教材变更的通知
 */
public class CollectBookEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String bookName;

    /**
     * No null checks; either value may be null.
     */
    public CollectBookEvent(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
