/*
 * Holds one page of reading content: a text part and a sound page. Each is wrapped in PageModel,
 * the text as lists of strings and the sound as lists of ReadInfoP. Only getters exist, so nothing
 * in this class assigns the fields.
 */
package com.mireto.student.entity;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.List;

/**
 * 点读资源一页的内容。showType 1:只有文本；2:语音文本都有
 */
public class ReadInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int showType;
    private TextModel text;
    private PageModel<List<ReadInfoP>> soundPage;

    public int getShowType() {
        return showType;
    }

    public TextModel getText() {
        return text;
    }

    public PageModel<List<ReadInfoP>> getSoundPage() {
        return soundPage;
    }

    public static class TextModel implements Serializable {

        private static final long serialVersionUID = 1L;

        private String type;
        private String bgImage;
        private String bgColor;
        /**
         * Text lines arrive as PageModel<List<String>>, next to the type, background image and
         * background color strings.
         */
        private PageModel<List<String>> textPage;

        public String getType() {
            return type;
        }

        public String getBgImage() {
            return bgImage;
        }

        public String getBgColor() {
            return bgColor;
        }

        public PageModel<List<String>> getTextPage() {
            return textPage;
        }
    }
}
