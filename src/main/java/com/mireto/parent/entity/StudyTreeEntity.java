/*
 * One tree node with an id, a name and an alias, which may point at an EduResource; resource stays
 * null until setResource is called, so any caller reading it must handle null.
 */
package com.mireto.parent.entity;

import com.mireto.student.entity.EduResource;
import java.io.Serializable;

public class StudyTreeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String alias;
    private EduResource resource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public EduResource getResource() {
        return resource;
    }

    public void setResource(EduResource resource) {
        this.resource = resource;
    }

}
