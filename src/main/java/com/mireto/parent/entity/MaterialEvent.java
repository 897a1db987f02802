/*
 * Event carrying the id and display name of the new default textbook; the constructor sets both
 * together, and each can be replaced on its own afterwards.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

/**
 * 默认教材变更
 */
public class MaterialEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String bookName;

    public MaterialEvent(String bookId, String bookName) {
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
