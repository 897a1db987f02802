package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One language-model text of a reference text, serialized as {"text":...}.
 */
public class LmText {

    private String text;

    public LmText(String text) {
        this.text = text;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("text", text);
        return json;
    }
}
