/*
 * Wraps a speech recognition child result whose nested ChildResult holds a list of sentence
 * entries, each with text and a score. getText exposes only the first sentence's text.
 */
package com.mireto.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 语音识别结果 child节点，这里只取第一个句子的结果。
 */
public class VoiceParaChild implements Serializable {
    private static final long serialVersionUID = 1022732817117510206L;

    private String tokenId;
    private ChildResult result;

    /**
     * ChildResult and Snt are package-private non-static inner classes, so code outside this class
     * cannot reach them through the public API.
     */
    class ChildResult implements Serializable {
        private static final long serialVersionUID = -3060660277650997523L;

        public List<Snt> getSnt() {
            return snt;
        }

        private List<Snt> snt;
    }

    class Snt implements Serializable {
        private static final long serialVersionUID = -7544689394755829068L;
        private String text;
        private int score;

        public String getText() {
            return text;
        }

        public int getScore() {
            return score;
        }
    }

    /**
     * Returns "" when result is null, when its sentence list is null, or when that list is empty.
     * Otherwise it returns the text of element 0, which can itself be null. For example, a list of
     * two sentences yields only the first sentence's text.
     */
    public String getText() {
        if (result != null) {
            List<Snt> snt = result.getSnt();
            if (snt == null || snt.isEmpty()) {
                return "";
            }
            Snt first = snt.get(0);
            return first.getText();
        }
        return "";
    }
}
