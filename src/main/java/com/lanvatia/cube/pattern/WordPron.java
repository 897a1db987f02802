/*
 * Pairs a word with its alternative pronunciations, each a Pron, and serializes them into a JSON
 * object with word and pron keys.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordPron {

    private String word;

    private Pron[] prons;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Pron[] getProns() {
        return prons;
    }

    public void setProns(Pron[] prons) {
        this.prons = prons;
    }

    public WordPron() {
    }

    public WordPron(String word, Pron[] prons) {
        setWord(word);
        setProns(prons);
    }

    /**
     * A null word or prons array returns null, and an empty prons array yields only the word key.
     * For example, "hello" with prons [h, e] and [h, ah] becomes
     * {"word":"hello","pron":[["h","e"],["h","ah"]]}, with null Pron entries skipped and any
     * exception swallowed.
     */
    public JSONObject toJsonObject() {

        if (null == word || null == prons)
            return null;

        JSONObject json = new JSONObject();

        try {
            json.put("word", word);
            if (prons.length != 0) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < prons.length; i++) {
                    Pron pron = prons[i];
                    if (pron != null) {
                        arr.put(pron.toJsonArray());
                    }
                }
                json.put("pron", arr);
            }
        } catch (Exception e) {
        }

        return json;
    }
}
