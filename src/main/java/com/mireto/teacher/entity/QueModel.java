/*
 * Holds the parts shared by question types: the stem text, its resource list, and two styled
 * strings built on the device for display. QuestionModel extends this class and adds answer data
 * on top.
 */
package com.mireto.teacher.entity;

import android.text.SpannableString;
import com.mireto.student.entity.StuQueResource;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目公共部分：题干、题目资源，以及排版后的题干和选项
 */
public class QueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * Starts as an empty list, so the getter returns non-null unless a caller passes null to the
     * setter.
     */
    private List<StuQueResource> questionResources = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<StuQueResource> getQuestionResources() {
        return questionResources;
    }

    public void setQuestionResources(List<StuQueResource> questionResources) {
        this.questionResources = questionResources;
    }

    // 题干与选项排版后的文字，只在本地显示用
    private transient SpannableString spanString;
    /**
     * Both styled fields are transient because SpannableString is not Serializable; they are
     * skipped when the object is serialized and come back null afterwards, so they must be rebuilt
     * before display.
     */
    private transient SpannableString optionString;

    public SpannableString getSpanString() {
        return spanString;
    }

    public void setSpanString(SpannableString spanString) {
        this.spanString = spanString;
    }

    public SpannableString getOptionString() {
        return optionString;
    }

    public void setOptionString(SpannableString optionString) {
        this.optionString = optionString;
    }
}
