/*
 * Holds the rule explanation reply, where the text sits three levels deep as
 * data.rule_intro.value, with a possible null at each level.
 */
package com.mireto.score.vo;

/**
 * 云朵规则说明
 */
public class ScoreRuleMain {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * The underscore is kept in the field, getter and setter, so the bean property name is
         * rule_intro. Renaming the field changes that property name.
         */
        private Item rule_intro;

        public Item getRule_intro() {
            return rule_intro;
        }

        public void setRule_intro(Item rule_intro) {
            this.rule_intro = rule_intro;
        }

    }

    /**
     * Wrapper around one string, so the intro text is read as getRule_intro().getValue().
     */
    public static class Item {

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
