/*
 * A saved textbook setup: an id plus tags for subject, publisher, grade and book. Subject uses
 * SubjectTag, while the other three share BookTag's id and name pair. Any tag may be null until
 * set.
 */
package com.mireto.student.entity;

import java.io.Serializable;

/**
 * 个人教材配置：学科、出版社、年级、教材
 */
public class ConfigureBook implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private SubjectTag subjectTag;
    private BookTag publisherTag;
    private BookTag classTag;
    private BookTag bookTag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SubjectTag getSubjectTag() {
        return subjectTag;
    }

    public void setSubjectTag(SubjectTag subjectTag) {
        this.subjectTag = subjectTag;
    }

    public BookTag getPublisherTag() {
        return publisherTag;
    }

    public void setPublisherTag(BookTag publisherTag) {
        this.publisherTag = publisherTag;
    }

    public BookTag getClassTag() {
        return classTag;
    }

    public void setClassTag(BookTag classTag) {
        this.classTag = classTag;
    }

    public BookTag getBookTag() {
        return bookTag;
    }

    public void setBookTag(BookTag bookTag) {
        this.bookTag = bookTag;
    }

}
