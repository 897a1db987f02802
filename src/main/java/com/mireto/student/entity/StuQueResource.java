/*
 * Pairs a code with a nested Resource that holds a file's address parts and its width and height.
 * Resource.getFullPath resolves the address from serverFullPath, fullPath and baseUrl.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class StuQueResource implements Serializable {


    private static final long serialVersionUID = 4938915727601283721L;
    private String code;
    private Resource resource;


    public String getCode() {
        return code;
    }

    public Resource getResource() {
        return resource;
    }

    /**
     * This is a non-static inner class, so each instance references its enclosing StuQueResource.
     */
    public class Resource implements Serializable {

        private static final long serialVersionUID = -7805729108763625278L;

        private String baseUrl;
        private String fullPath;
        private String serverFullPath;
        private int width;
        private int height;

        public String getBaseUrl() {
            return baseUrl != null ? baseUrl : "";
        }

        /**
         * A non-empty serverFullPath wins. Otherwise fullPath is kept if it starts with "http", or
         * else it is appended to baseUrl. Anything not starting with "http" at the end becomes "",
         * such as a relative fullPath with a null baseUrl.
         */
        public String getFullPath() {

            String url = "";
            if (!TextUtils.isEmpty(serverFullPath)) {
                url = serverFullPath;
            } else if (!TextUtils.isEmpty(fullPath)) {
                if (fullPath.startsWith("http") | fullPath.startsWith("https")) {
                    url = fullPath;
                } else {
                    url = getBaseUrl() + fullPath;
                }
            }

            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http") | url.startsWith("https")) {
                    return url;
                }
            }
            return "";
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
