/*
 * Serializable tally for one answer choice of a classroom question: a key, a count, whether that
 * choice is right, the students who picked it and a name, all set in one constructor and open to
 * setters.
 */
package com.mireto.teacher.fragment.shouke;

import com.mireto.teacher.fragment.shouke.SkUser;
import java.io.Serializable;
import java.util.List;

/**
 * 课堂作业一道题的作答统计（某一选项或对错的人数与学生）
 */
public class StuAnswerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private int count;
    private boolean ifRight;
    private List<SkUser> users;
    private String name;

    public StuAnswerEntity(String key, int count, boolean ifRight, List<SkUser> users, String name) {
        this.key = key;
        this.count = count;
        this.ifRight = ifRight;
        // The list is stored as given, not copied, and count is held separately, so nothing here
        // keeps count equal to users.size().
        this.users = users;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isIfRight() {
        return ifRight;
    }

    public void setIfRight(boolean ifRight) {
        this.ifRight = ifRight;
    }

    public List<SkUser> getUsers() {
        return users;
    }

    public void setUsers(List<SkUser> users) {
        this.users = users;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
