/*
 * Result of a public resource request: two boolean flags, owner and admin, plus one page of
 * PublicResRelation items wrapped in a PageModel.
 */
package com.mireto.parent.entity;

import com.mireto.common.model.PageModel;
import java.io.Serializable;
import java.util.List;

public class PublicResFull implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean owner;
    private boolean admin;
    /**
     * Holds a whole page whose content is a list of relations; it stays null until setPageResource
     * is called.
     */
    private PageModel<List<PublicResRelation>> pageResource;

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

    public PageModel<List<PublicResRelation>> getPageResource() {
        return pageResource;
    }

    public void setPageResource(PageModel<List<PublicResRelation>> pageResource) {
        this.pageResource = pageResource;
    }

}
