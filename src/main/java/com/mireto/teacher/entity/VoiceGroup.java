/*
 * A word group made of an attribute model and one page of PassModel lists.
 */
package com.mireto.teacher.entity;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.List;

/**
 * @描述: 单词组合
 */
public class VoiceGroup implements Serializable {

    private static final long serialVersionUID = -4595674381988971316L;

    private AttrModel attr;

    public AttrModel getAttr() {
        return attr;
    }

    /**
     * Gives "" when attr is null; otherwise it passes attr.getName() through unchanged.
     */
    public String getAttrName() {
        return attr != null ? attr.getName() : "";
    }

    private PageModel<List<PassModel>> groups;

    public PageModel<List<PassModel>> getGroups() {
        return groups;
    }

}
