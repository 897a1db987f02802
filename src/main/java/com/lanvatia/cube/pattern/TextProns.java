package com.lanvatia.cube.pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text with one pronunciation per word, serialized as {"text":"...","prons":[["p1","p2"],...]},
 * the same form RefText parses. An empty slot in prons is written as an empty array.
 */
public class TextProns {

    private String text;

    private Pron[] prons;

    public TextProns() {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setProns(Pron[] prons) {
        this.prons = prons;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("text", text);
        JSONArray arr = new JSONArray();
        if (prons != null) {
            for (Pron pron : prons) {
                arr.put(pron != null ? pron.toJsonArray() : new JSONArray());
            }
        }
        json.put("prons", arr);
        return json;
    }
}
