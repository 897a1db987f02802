/*
 * Mutable holder for four strings tied to an image upload: address, id, authorization and path.
 * They can be set together through the constructor or one at a time through setters.
 */
package com.mireto.teacher.model;

public class LoadImage {

    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly, bypassing the accessors.
     */
    String uploadAddress;

    String imageId;

    String uploadAuth;

    String path;

    public String getUploadAddress() {
        return uploadAddress;
    }

    public void setUploadAddress(String uploadAddress) {
        this.uploadAddress = uploadAddress;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getUploadAuth() {
        return uploadAuth;
    }

    public void setUploadAuth(String uploadAuth) {
        this.uploadAuth = uploadAuth;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Assigns the four values in field order without any checks, so any of them may be null.
     */
    public LoadImage(String uploadAddress, String imageId, String uploadAuth, String path) {
        this.uploadAddress = uploadAddress;
        this.imageId = imageId;
        this.uploadAuth = uploadAuth;
        this.path = path;
    }
}
