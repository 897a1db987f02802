/*
 * Serializable holder for one in-class feedback record: an id, a head id, picture, video and
 * resource ids, and a creation date, each kept as a plain String with a getter and setter and no
 * checks or parsing.
 */
package com.mireto.teacher.fragment.shouke;

import java.io.Serializable;

/**
 * 随堂反馈记录
 */
public class FeedBackModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String headId;
    /**
     * The id fields hold whatever String they are given; this class neither splits nor validates
     * them, so any format inside them is left to the code that fills and reads them.
     */
    private String pictureIds;
    private String videoIds;
    private String resourceIds;
    private String createDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadId() {
        return headId;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    public String getPictureIds() {
        return pictureIds;
    }

    public void setPictureIds(String pictureIds) {
        this.pictureIds = pictureIds;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public String getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(String resourceIds) {
        this.resourceIds = resourceIds;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
