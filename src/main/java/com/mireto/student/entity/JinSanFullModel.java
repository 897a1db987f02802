/*
 * Holds a word and its symbols for WordJinActivity. That screen reads it from the intent, uses
 * word_name as the title and copies symbols, treating null as empty.
 */
package com.mireto.student.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 金山词霸查词结果
 */
public class JinSanFullModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The underscore is kept in the field and accessors, so the bean property name is word_name.
     */
    private String word_name;
    private List<JinSymbol> symbols;

    public String getWord_name() {
        return word_name;
    }

    public void setWord_name(String word_name) {
        this.word_name = word_name;
    }

    public List<JinSymbol> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<JinSymbol> symbols) {
        this.symbols = symbols;
    }

}
