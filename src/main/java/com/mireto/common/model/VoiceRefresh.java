/*
 * Immutable bundle passed around when an audio marker inside rich text has to be redrawn. It holds
 * a SpannableString, a code, a url and a finalNewCon string, plus either a TextView or a QueModel
 * child with an arbitrary object, and a status tag tells which of these forms it is.
 */
package com.mireto.common.model;

import android.text.SpannableString;
import android.widget.TextView;

import com.mireto.teacher.entity.QueModel;

/**
 * 题干/选项中音频图标的刷新信息
 * status：0 题干，1 选项，2 单独的 TextView
 */
public class VoiceRefresh {

    private SpannableString sStr;
    private String code;
    private String url;
    private String finalNewCon;
    private QueModel child;
    private Object object;
    private int status;
    private TextView richText;

    /**
     * TextView form: status is fixed at 2, and child and object stay null.
     */
    public VoiceRefresh(SpannableString sStr, String code, String url, String finalNewCon, TextView richText) {
        this.sStr = sStr;
        this.code = code;
        this.url = url;
        this.finalNewCon = finalNewCon;
        this.richText = richText;
        this.status = 2;
    }

    /**
     * Question form: status comes from the caller and richText stays null, so readers must branch
     * on getStatus() before using richText or child.
     */
    public VoiceRefresh(SpannableString sStr, String code, String url, String finalNewCon, QueModel child, Object object, int status) {
        this.sStr = sStr;
        this.code = code;
        this.url = url;
        this.finalNewCon = finalNewCon;
        this.child = child;
        this.object = object;
        this.status = status;
    }

    public SpannableString getsStr() {
        return sStr;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getFinalNewCon() {
        return finalNewCon;
    }

    public QueModel getChild() {
        return child;
    }

    public Object getObject() {
        return object;
    }

    public int getStatus() {
        return status;
    }

    public TextView getRichText() {
        return richText;
    }
}
