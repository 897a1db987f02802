/*
 * Bundles the reference text, a RecordFile, the raw JSON string and a CoreType for one recording.
 * The constructor sets only those four, so para stays null until setPara is called. No parsing
 * happens here: jsonStr is kept as the string passed in, and each getter returns the stored
 * reference.
 */
package com.mireto.student.entity;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.RecordFile;
import java.io.Serializable;

/**
 * 一次跟读录音的结果
 */
public class RecordResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String refText;
    private RecordFile lastRecordFile;
    private String jsonStr;
    private CoreType coretype;
    /**
     * Not a constructor argument; filled in separately after construction, so readers must allow
     * for null.
     */
    private ReadInfoP para;

    public RecordResult(String refText, RecordFile lastRecordFile, String jsonStr, CoreType coretype) {
        this.refText = refText;
        this.lastRecordFile = lastRecordFile;
        this.jsonStr = jsonStr;
        this.coretype = coretype;
    }

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public RecordFile getLastRecordFile() {
        return lastRecordFile;
    }

    public void setLastRecordFile(RecordFile lastRecordFile) {
        this.lastRecordFile = lastRecordFile;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public CoreType getCoretype() {
        return coretype;
    }

    public void setCoretype(CoreType coretype) {
        this.coretype = coretype;
    }

    public ReadInfoP getPara() {
        return para;
    }

    public void setPara(ReadInfoP para) {
        this.para = para;
    }

}
