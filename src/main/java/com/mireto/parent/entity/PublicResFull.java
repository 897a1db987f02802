package com.mireto.parent.entity;

import com.mireto.common.model.PageModel;
import java.io.Serializable;

public class PublicResFull implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean owner;
    private boolean admin;
    private PageModel pageResource;

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public PageModel getPageResource() {
        return pageResource;
    }

    public void setPageResource(PageModel pageResource) {
        this.pageResource = pageResource;
    }

}
