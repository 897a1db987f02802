/*
 * Handles phonetic and reference text for pronunciation scoring: classifies a text as word,
 * sentence or paragraph, estimates a recording countdown, adds a labeled phonetic line to a layout
 * and splits a phonetic string into PhoneCode items. Splitting scans left to right and takes the
 * first PHONES entry that matches at the current position, so the table order decides which
 * symbols are joined. The methods keep no per-call state; the lazily created instance only gives
 * access to them.
 */
package com.mireto.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.teacher.entity.PhoneCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 音标与评测文本的处理
 */
public class PhoneUtil {

    private static PhoneUtil instance;

    // 双字符音标在前，按最长匹配拆分
    private static final String[] PHONES = {
            "tʃ", "dʒ", "tr", "dr", "ts", "dz",
            "iː", "ɑː", "ɔː", "uː", "ɜː", "eɪ", "aɪ", "ɔɪ", "əʊ", "aʊ", "ɪə", "eə", "ʊə", "oʊ",
            "ɪ", "e", "æ", "ə", "ʌ", "ɒ", "ʊ", "i", "u", "ɑ", "ɔ", "ɜ", "ɝ", "ɚ", "o", "a",
            "p", "b", "t", "d", "k", "g", "ɡ", "f", "v", "θ", "ð", "s", "z", "ʃ", "ʒ", "h",
            "m", "n", "ŋ", "l", "r", "j", "w"
    };

    public static PhoneUtil getInstance() {
        if (instance == null) {
            instance = new PhoneUtil();
        }
        return instance;
    }

    /**
     * 文本类型：单个单词为 word，一句为 sentence，多句为 paragraph
     */
    public String getRefTextType(String text) {
        String str = text == null ? "" : text.trim();
        // Any text without a space counts as a word, so "Hi!" is a word, and a null or empty text
        // is "word" too.
        if (!str.contains(" ")) {
            return "word";
        }
        String[] sentences = str.split("[.!?。！？]+\\s*");
        int count = 0;
        for (String s : sentences) {
            if (s.trim().length() > 0) {
                count++;
            }
        }
        return count > 1 ? "paragraph" : "sentence";
    }

    /**
     * 录音倒计时（秒）：单词 5 秒；句子和段落按单词数估算，每词 0.6 秒另加 3 秒
     */
    public int getCountTime(String text, String type) {
        // Only the type argument is checked here, not the text; a null text also gets 5 seconds.
        if ("word".equals(type) || text == null) {
            return 5;
        }
        // Words are runs separated by whitespace: 7 words give ceil(4.2) = 5, plus 3 is 8 seconds.
        int words = text.trim().split("\\s+").length;
        return (int) Math.ceil(words * 0.6) + 3;
    }

    /**
     * 在 layout 中加一行音标，如 “英 /ˈæpl/”
     */
    public void appendPhoneStr(Context context, String phone, LinearLayout layout, boolean isEn) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor("#666666"));
        // Text already starting with a slash or bracket is kept; bare text is wrapped, so "æpl"
        // becomes "/æpl/".
        String str = phone.startsWith("/") || phone.startsWith("[") ? phone : "/" + phone + "/";
        tv.setText((isEn ? "英 " : "美 ") + str);
        int padding = DensityUtil.dip2px(context, 8);
        tv.setPadding(padding, 0, padding, 0);
        layout.addView(tv);
    }

    /**
     * 把音标串拆成单个音素
     */
    public List<PhoneCode> getPhoneList(String phone) {
        List<PhoneCode> list = new ArrayList<>();
        // Strips slashes, brackets, stress marks, ASCII colons and whitespace; the length mark ː
        // is a different character from ':' and stays, so "/ˈiːt/" becomes "iːt".
        String str = phone.replaceAll("[/\\[\\]ˈˌ:\\s]", "");
        int i = 0;
        while (i < str.length()) {
            String match = null;
            for (String p : PHONES) {
                // startsWith tests at offset i without copying; the first table match wins, so
                // "tʃ" is taken before "t".
                if (str.startsWith(p, i)) {
                    match = p;
                    break;
                }
            }
            if (match == null) {
                // A character not in the table becomes its own item, so each pass advances by at
                // least one.
                match = str.substring(i, i + 1);
            }
            PhoneCode code = new PhoneCode();
            code.setCode(match);
            code.setResId(getResId(match));
            list.add(code);
            i += match.length();
        }
        return list;
    }

    /**
     * 音素对应的图标。应用资源中没有音标图标，统一返回 0（不显示图标）
     */
    public int getResId(String charStr) {
        return 0;
    }
}
