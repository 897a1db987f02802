/*
 * Wraps an array of WordPron entries and serializes them as an object whose wordlist key holds one
 * JSON object per word.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordList {

    private WordPron[] wordProns;

    public WordPron[] getWordProns() {
        return wordProns;
    }

    public void setWordProns(WordPron[] wordProns) {
        this.wordProns = wordProns;
    }

    public WordList() {
    }

    public WordList(WordPron[] wordProns) {
        setWordProns(wordProns);
    }

    /**
     * A null or empty array returns null, not an empty object. Null entries are skipped, and a
     * failure while filling is swallowed, leaving an object without wordlist.
     */
    public JSONObject toJsonObject() {
        if (null == wordProns || wordProns.length == 0)
            return null;

        JSONObject json = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < wordProns.length; i++) {
                WordPron wordPron = wordProns[i];
                if (wordPron != null) {
                    arr.put(wordPron.toJsonObject());
                }
            }
            json.put("wordlist", arr);
        } catch (Exception e) {
        }
        return json;
    }
}
