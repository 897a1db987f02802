/*
 * Holds a speech recognition response: identifiers, an error code, a VoicePaResult payload, timing
 * and token fields, and a nested reference text. Getters exist only for the result, the error and
 * the reference text.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 语音识别返回结果实体
 */
public class VoiceParaResult implements Serializable{
    private static final long serialVersionUID = -8774352064641260088L;

    private String applicationId;
    private String recordId;
    //错误码
    private String error;

    private VoicePaResult result;
    private String tokenId;
    private String dtLastResponse;
    private RefText refText;

    public VoicePaResult getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns the lm value of refText, or "" when refText is null. The returned value can still be
     * null if refText exists but lm was never set.
     */
    public String getRefText() {
        if (refText!=null){
            return refText.getLm();
        }
        return "";
    }

    public  class RefText implements Serializable{
        private static final long serialVersionUID = 968604363841148636L;
        private String lm;
        private String qid;

        public String getLm() {
            return lm;
        }
    }
}
