// Stand-in for the Aliyun VOD upload SDK's com.alibaba.sdk.android.vod.upload.model.VodInfo: the
// description that travels with an uploaded file.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
