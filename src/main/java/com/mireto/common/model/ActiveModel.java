/*
 * Serializable bean for an activity with its id, status code and ads; it only holds values, and
 * nothing here checks the status.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 活动（含广告列表），status 为 1 时有效
 */
public class ActiveModel implements Serializable {

    private String id;
    private int status;
    /**
     * This stays null until it is set, so callers get null rather than an empty list when no ads
     * were provided.
     */
    private List<ActiveAds> ads;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<ActiveAds> getAds() {
        return ads;
    }

    public void setAds(List<ActiveAds> ads) {
        this.ads = ads;
    }

}
