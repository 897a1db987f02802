/*
 * Holds one pronunciation as an ordered array of phoneme strings and converts it to a JSON array.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONArray;

public class Pron {

    private String[] phonemes;

    public String[] getPhoneme() {
        return phonemes;
    }

    public void setPhoneme(String[] phoneme) {
        this.phonemes = phoneme;
    }

    public Pron() {
    }

    public Pron(String[] phoneme) {
        setPhoneme(phoneme);
    }

    /**
     * Null or empty phonemes give an empty array. Null entries are skipped, so ["h", null, "e"]
     * becomes ["h","e"].
     */
    public JSONArray toJsonArray() {
        JSONArray arr = new JSONArray();
        if (null != phonemes && phonemes.length != 0) {
            try {
                for (int i = 0; i < phonemes.length; i++) {
                    String phoneme = phonemes[i];
                    if (phoneme != null) {
                        arr.put(phoneme);
                    }
                }
            } catch (Exception e) {
            }
        }
        return arr;
    }
}
