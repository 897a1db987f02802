/*
 * Wrapper holding a response code and one GlResultChild describing a video: a source url, three
 * quality variants, a name, a screenshot and logo_position. getCanUseUrl picks the address to use
 * by a fixed preference among those fields.
 */
package com.mireto.teacher.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class GlResult implements Serializable{
    private static final long serialVersionUID = -415397427163812770L;

    /**
     * A non-static inner class, so each instance is tied to an enclosing GlResult, and creating
     * one outside this class needs an outer instance.
     */
    public class GlResultChild implements Serializable{
        private static final long serialVersionUID = 4688809961563458845L;
        private String url;//视频网络地址源
        private String gaoqing;//高清
        private String biaozhun;//标准
        private String chaoqing;//超清
        private String name;//视频名称
        private String img;//截屏图片
        private int logo_position;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getLogo_position() {
            return logo_position;
        }

        public void setLogo_position(int logo_position) {
            this.logo_position = logo_position;
        }

        public String getBiaozhun() {
            return biaozhun;
        }

        public void setBiaozhun(String biaozhun) {
            this.biaozhun = biaozhun;
        }

        public String getGaoqing() {
            return gaoqing;
        }

        public void setGaoqing(String gaoqing) {
            this.gaoqing = gaoqing;
        }

        public String getChaoqing() {
            return chaoqing;
        }

        public void setChaoqing(String chaoqing) {
            this.chaoqing = chaoqing;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        /**
         * Takes chaoqing first, then gaoqing, then biaozhun, and falls back to url;
         * TextUtils.isEmpty treats null and "" alike. For example, chaoqing "" and gaoqing "a"
         * give "a". If all three are empty, url is returned even when it is null.
         */
        public String getCanUseUrl(){
            return !TextUtils.isEmpty(chaoqing)?chaoqing:
                   !TextUtils.isEmpty(gaoqing)?gaoqing:
                           !TextUtils.isEmpty(biaozhun)?biaozhun:url;
        }
    }

    private int code;
    private GlResultChild result;

    public GlResultChild getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }
}
