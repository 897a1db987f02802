/*
 * Tips overlay contract: an int status plus loading, hidden, error, mobile-network states.
 */
package com.mireto.aliyunplayerlib.view;

public interface ITipsView {
    public int getStatus();
    public void setLoading();
    public void setHide();
    public void setErrorNoVidsts();
    public void setMobileNet();
}
