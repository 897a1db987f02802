/*
 * Serializable pair of an advertisement and a referral code, kept for sharing, with no logic of
 * its own.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 活动分享信息
 */
public class ActiveShare implements Serializable {

    private ActiveAds actAds;
    /**
     * Stored as given; it is null until set.
     */
    private String referralCode;

    public ActiveAds getActAds() {
        return actAds;
    }

    public void setActAds(ActiveAds actAds) {
        this.actAds = actAds;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

}
