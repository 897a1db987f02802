/*
 * Carries the media attached to a space entry: image urls, file and video attachment lists, and
 * one id string per media kind. Each list getter returns a new ArrayList copy, which is empty when
 * the field is null, so callers can modify the result without touching the stored list. The
 * setters keep the passed list itself.
 */
package com.mireto.parent.entity;

import com.mireto.teacher.entity.AppendRes;

import java.util.ArrayList;
import java.util.List;

public class SpaceResModel extends HeadModel {
    private static final long serialVersionUID = 6850268138611629998L;

    /**
     * With urls null, the caller gets an empty list, and adding to that list leaves urls null.
     */
    public ArrayList<String> getUrls() {
        ArrayList<String> pp = new ArrayList<>();
        if (urls != null) {
            pp.addAll(urls);
        }
        return pp;
    }

    /**
     * Stores the reference without copying, so later changes to the caller's list show through
     * getUrls.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    private List<String> urls;

    private String resourceIds, pictureIds,
            soundIds, videoIds;

    public String getPictureIds() {
        return pictureIds;
    }

    public String getSoundIds() {
        return soundIds;
    }

    public String getVideoIds() {
        return videoIds;
    }

    public String getResourceIds() {
        return resourceIds;
    }

    public List<AppendRes> getFile() {
        ArrayList<AppendRes> pp = new ArrayList<>();
        if (file != null) {
            pp.addAll(file);
        }
        return pp;
    }

    public void setFile(List<AppendRes> file) {
        this.file = file;
    }

    public List<AppendRes> getVideoList() {
        ArrayList<AppendRes> pp = new ArrayList<>();
        if (videoList != null) {
            pp.addAll(videoList);
        }
        return pp;
    }

    public void setVideoList(List<AppendRes> videoList) {
        this.videoList = videoList;
    }

    private List<AppendRes> file;
    private List<AppendRes> videoList;

    public void setPictureIds(String pictureIds) {
        this.pictureIds = pictureIds;
    }

    public void setSoundIds(String soundIds) {
        this.soundIds = soundIds;
    }

    public void setVideoIds(String videoIds) {
        this.videoIds = videoIds;
    }

    public void setResourceIds(String resourceIds) {
        this.resourceIds = resourceIds;
    }
}
