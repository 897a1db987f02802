/*
 * Pairs an EduUser with a boolean owner flag for space management; the user stays null and owner
 * stays false until their setters run.
 */
package com.mireto.parent.entity;

import java.io.Serializable;

public class SpaceManageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private EduUser user;
    private boolean owner;

    public EduUser getUser() {
        return user;
    }

    public void setUser(EduUser user) {
        this.user = user;
    }

    public boolean getOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

}
