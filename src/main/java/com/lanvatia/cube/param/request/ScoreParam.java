/*
 * Holds the settings of one scoring request and turns them into a JSON object with toJsonObject.
 * Subclasses fix the core type through one of the two constructors. The setters and addExtension
 * may be called in any order before serialization, and each call of toJsonObject builds a new
 * object from the current fields.
 */
package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.pattern.RefText;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request of one kernel: its core type name, the reference text (plain text or a RefText), the
 * score rank, the phone-detail switch and any extension fields. Serialized as
 * {"coreType":...,"refText":...,"rank":...,"result":{"details":{"phone":1}},...}.
 */
public class ScoreParam {

    private final String coreType;

    /**
     * Each constructor sets only one of refText and refTextObject; the other stays null.
     */
    private String refText;

    private RefText refTextObject;

    private Rank rank;

    private boolean resultDetailsPhone;

    /**
     * Insertion-ordered and written after the built-in keys, so an extension keyed coreType,
     * refText, rank or result replaces the value written for that key.
     */
    private final Map<String, Object> extensions = new LinkedHashMap<>();

    protected ScoreParam(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText;
    }

    protected ScoreParam(String coreType, RefText refText) {
        this.coreType = coreType;
        this.refTextObject = refText;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    /** 句子评测：结果中带每个单词的音素分 */
    public void setResultDetailsPhoneForEnSentScore(boolean enable) {
        // Writes the same flag as setResultDetailsPhoneForEnWordScore, so whichever of the two is
        // called last decides.
        this.resultDetailsPhone = enable;
    }

    /** 单词评测：结果中带音素分 */
    public void setResultDetailsPhoneForEnWordScore(boolean enable) {
        this.resultDetailsPhone = enable;
    }

    public void addExtension(String key, Object value) {
        extensions.put(key, value);
    }

    /**
     * A failure leaves the fields written so far; no exception leaves this method.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("coreType", coreType);
            // The RefText object takes precedence whenever one was given; otherwise the plain
            // string is written.
            if (refTextObject != null) {
                json.put("refText", refTextObject.toJsonObject());
            } else {
                json.put("refText", refText);
            }
            // Left out when no rank was set; rank100 writes the number 100.
            if (rank != null) {
                json.put("rank", rank.getValue());
            }
            // When enabled, adds the nested object result.details.phone = 1; when disabled, result
            // is absent.
            if (resultDetailsPhone) {
                JSONObject details = new JSONObject();
                details.put("phone", 1);
                JSONObject result = new JSONObject();
                result.put("details", details);
                json.put("result", result);
            }
            // Extensions are put in the order they were added, each after the fixed fields.
            for (Map.Entry<String, Object> entry : extensions.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
        }
        return json;
    }
}
