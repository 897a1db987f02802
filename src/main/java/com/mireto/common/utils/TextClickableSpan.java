/*
 * A span that draws its text blue and underlined, keeps the text it was made for, and does nothing
 * when clicked.
 */
package com.mireto.common.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 填空题中已填答案的样式：带下划线的蓝色文字
 */
public class TextClickableSpan extends ClickableSpan {

    /**
     * Kept so code that finds this span in a Spannable can read back the answer it marks.
     */
    private String text;

    public TextClickableSpan(String text) {
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#3D9BF7"));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
    }

    public String getText() {
        return text;
    }
}
