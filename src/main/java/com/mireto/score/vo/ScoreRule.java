/*
 * Holds a rule-list reply: a code and a list of name and description pairs. There is no msg field,
 * unlike OrderList.
 */
package com.mireto.score.vo;

import java.util.List;

/**
 * 云朵规则列表
 */
public class ScoreRule {

    private int code;
    /**
     * Null when no rules came back. Entries are plain string pairs, and nothing here enforces
     * their order or uniqueness.
     */
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        private String name;
        private String description;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }
}
