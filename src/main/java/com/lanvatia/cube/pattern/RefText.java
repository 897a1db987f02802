/*
 * Builds the reference text of an evaluation request in one of several shapes: a word list with
 * per-word pronunciations, a text with pronunciation arrays, a prepared Chinese JSON object, or a
 * set of qid, role, lm, para and question fields. The string constructors parse a compact format
 * into WordList or TextProns objects. toJsonObject then picks the first populated shape in a fixed
 * order.
 */
package com.lanvatia.cube.pattern;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引用文本：单词发音列表、带发音的文本、中文引用文本，或 qid/role/lm/para/question 等字段
 */

public class RefText {

    private JSONObject cnreftext;

    private String qid;

    private String role;

    /**
     * Besides feeding the lm array, a non-null list makes toJsonObject embed the word list under
     * wordlist instead of returning it alone.
     */
    private List<LmText> lmTextList;

    private String para;

    private String question;

    private WordList wordList;

    private TextProns textProns;

    public JSONObject getCnreftext() {
        return cnreftext;
    }

    public void setCnreftext(JSONObject cnreftext) {
        this.cnreftext = cnreftext;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public List<LmText> getLmTextList() {
        return lmTextList;
    }

    public void setLmTextList(List<LmText> lmTextList) {
        this.lmTextList = lmTextList;
    }

    public String getPara() {
        return para;
    }

    public void setPara(String para) {
        this.para = para;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public WordList getWordList() {
        return wordList;
    }

    public void setWordList(WordList wordList) {
        this.wordList = wordList;
    }

    public TextProns getTextProns() {
        return textProns;
    }

    public void setTextProns(TextProns textProns) {
        this.textProns = textProns;
    }

    public RefText() {
    }

    public RefText(String qid, String role, List<LmText> lmTextList, String para, String question, WordList wordList, JSONObject chn) {
        setQid(qid);
        setRole(role);
        setLmTextList(lmTextList);
        setPara(para);
        setQuestion(question);
        setWordList(wordList);
        setCnreftext(chn);
    }

    public RefText(JSONObject chn) {
        setCnreftext(chn);
    }

    public RefText(WordList prons) {
        setWordList(prons);
    }

    public RefText(TextProns textMode3) {
        setTextProns(textMode3);
    }

    /**
     * 构造单词发音列表形式的引用文本
     *
     * @param formatTextString 格式为 "单词:音素-音素_音素-音素 单词:..."
     */
    public RefText(String formatTextString) {
        this(formatTextString, false);
    }

    /**
     * 构造引用文本
     *
     * @param formatTextString 自定义的特定格式
     * @param isTextMode3      为 true 时按 {"text":..., "prons":[[...], ...]} 解析，否则按单词发音列表格式解析
     */
    public RefText(String formatTextString, boolean isTextMode3) {
        if (isTextMode3) {
            TextProns textMode3 = new TextProns();
            try {
                // A missing text or prons key throws JSONException, which is caught below and
                // leaves textProns unset.
                JSONObject obj = new JSONObject(formatTextString);
                String text = obj.getString("text");
                textMode3.setText(text);

                JSONArray prons = obj.getJSONArray("prons");
                if (null != prons && prons.length() > 0) {
                    Pron[] pronArrs = new Pron[prons.length()];
                    for (int x = 0; x < prons.length(); x++) {
                        JSONArray word_pron = prons.getJSONArray(x);
                        // An empty inner array leaves that slot of pronArrs null, so the remaining
                        // slots still line up with the outer prons indices.
                        if (word_pron.length() > 0) {
                            Pron pron = new Pron();
                            String[] phonemes = new String[word_pron.length()];
                            for (int y = 0; y < word_pron.length(); y++) {
                                phonemes[y] = word_pron.getString(y);
                            }
                            pron.setPhoneme(phonemes);
                            pronArrs[x] = pron;
                        }
                    }
                    textMode3.setProns(pronArrs);
                }

                setTextProns(textMode3);
            } catch (JSONException e) {
                // Malformed input leaves textProns null, as the word list format does.
                e.printStackTrace();
            }
        } else {
            if (null != formatTextString) {

                // Words are split on single spaces only. For example, "hello:h-e_h-ah world:w-er"
                // gives two words; the first has prons "h-e" and "h-ah", which become Pron arrays
                // [h, e] and [h, ah].
                String[] words = formatTextString.split(" ");

                if (words.length == 0)
                    return;

                WordPron[] wordProns = new WordPron[words.length];

                for (int x = 0; x < words.length; x++) {

                    String[] word_prons = words[x].split(":");

                    // A word without exactly one colon ends parsing and leaves wordList null,
                    // discarding any words already parsed.
                    if (word_prons.length != 2)
                        return;

                    String word = word_prons[0];

                    String[] prons = word_prons[1].split("_");

                    if (prons.length == 0)
                        return;

                    Pron[] pronArrs = new Pron[prons.length];

                    for (int y = 0; y < prons.length; y++) {
                        String[] phrases = prons[y].split("-");
                        pronArrs[y] = new Pron(phrases);
                    }

                    wordProns[x] = new WordPron(word, pronArrs);
                }

                setWordList(new WordList(wordProns));
            }
        }
    }

    /**
     * Output precedence is: textProns first, then a word list with no lm entries returned alone,
     * then cnreftext replacing everything, and otherwise the collected fields. Any exception is
     * printed and null is returned.
     */
    public JSONObject toJsonObject() {
        try {

            if (getTextProns() != null) {
                return textProns.toJsonObject();
            }

            JSONObject refText = new JSONObject();

            // 单词发音列表
            if (getWordList() != null) {
                if (getLmTextList() == null) {
                    // WordList.toJsonObject returns null for an empty word array, so this branch
                    // can return null.
                    return wordList.toJsonObject();
                } else {
                    // Only the array under wordlist is copied, so that it sits beside lm and the
                    // other fields in one object.
                    Object arr = wordList.toJsonObject().get("wordlist");
                    refText.put("wordlist", arr);
                }
            }

            // 中文引用文本
            if (getCnreftext() != null) {
                // The same JSONObject reference is returned, so changes made by the caller show up
                // in cnreftext. Any wordlist already collected above is dropped.
                return getCnreftext();
            }

            if (getQid() != null) {
                refText.put("qid", getQid());
            }

            if (getRole() != null) {
                refText.put("role", getRole());
            }

            if (getLmTextList() != null) {
                JSONArray arr = new JSONArray();
                for (LmText lmText : lmTextList) {
                    arr.put(lmText.toJsonObject());
                }

                refText.put("lm", arr);
            }

            if (getPara() != null) {
                refText.put("para", getPara());
            }

            if (getQuestion() != null) {
                refText.put("question", getQuestion());
            }

            return refText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
