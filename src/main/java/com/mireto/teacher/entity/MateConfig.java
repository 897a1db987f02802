/*
 * Serializable textbook configuration holding a PersonalConfig and two lists of ConfigureBook, one
 * personal and one office, each stored by reference.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.ConfigureBook;
import java.io.Serializable;
import java.util.List;

/**
 * 教材配置：个人配置与个人、学校的教材列表
 */
public class MateConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setPersonalConfig is called.
     */
    private PersonalConfig personalConfig;
    /**
     * Both lists are independent and may be null; nothing here merges or deduplicates them.
     */
    private List<ConfigureBook> personalSubjectList;
    private List<ConfigureBook> officeSubjectList;

    public PersonalConfig getPersonalConfig() {
        return personalConfig;
    }

    public void setPersonalConfig(PersonalConfig personalConfig) {
        this.personalConfig = personalConfig;
    }

    public List<ConfigureBook> getPersonalSubjectList() {
        return personalSubjectList;
    }

    public void setPersonalSubjectList(List<ConfigureBook> personalSubjectList) {
        this.personalSubjectList = personalSubjectList;
    }

    public List<ConfigureBook> getOfficeSubjectList() {
        return officeSubjectList;
    }

    public void setOfficeSubjectList(List<ConfigureBook> officeSubjectList) {
        this.officeSubjectList = officeSubjectList;
    }
}
