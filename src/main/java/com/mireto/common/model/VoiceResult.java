/*
 * Mutable scoring envelope holding an applicationId, a recordId, an error string, the reference
 * text and a nested VoiceAttResult with the actual result.
 */
package com.mireto.common.model;

import java.io.Serializable;

/**
 * 单词/句子评测结果
 */
public class VoiceResult implements Serializable {

    private String applicationId;
    private String recordId;
    /**
     * error and result are separate fields and the class never chooses between them, so a reader
     * decides success by inspecting both.
     */
    private String error;
    private String refText;
    private VoiceAttResult result;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public VoiceAttResult getResult() {
        return result;
    }

    public void setResult(VoiceAttResult result) {
        this.result = result;
    }

}
