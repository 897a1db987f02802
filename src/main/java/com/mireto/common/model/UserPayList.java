/*
 * Pairs one EduUser with a list of EduPayModel items; both are stored by reference, so the
 * setter's caller and any reader share the same list object.
 */
package com.mireto.common.model;

import com.mireto.parent.entity.EduUser;
import java.io.Serializable;
import java.util.List;

/**
 * 用户与可选套餐
 */
public class UserPayList implements Serializable {

    private EduUser user;
    private List<EduPayModel> payItems;

    public EduUser getUser() {
        return user;
    }

    public void setUser(EduUser user) {
        this.user = user;
    }

    public List<EduPayModel> getPayItems() {
        return payItems;
    }

    public void setPayItems(List<EduPayModel> payItems) {
        this.payItems = payItems;
    }

}
