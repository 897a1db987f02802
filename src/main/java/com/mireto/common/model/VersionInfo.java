/*
 * Mutable record of a version string, a description and a url; the version is held as text, so any
 * ordering between versions has to be worked out by callers.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 最新版本信息
 */
public class VersionInfo implements Serializable {

    private String version;
    private String description;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
