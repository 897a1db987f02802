/*
 * Serializable full homework record: id, subject, content, a paged question list, creator,
 * deadline, class name, card background marker, question count, the student's homework and an
 * HwStats. getQuestionList unwraps the page. getContent cuts the text at a "zq_zq" marker, so
 * callers see only the part before it.
 */
package com.mireto.teacher.entity;

import android.text.TextUtils;

import com.mireto.common.model.PageModel;

import java.io.Serializable;
import java.util.List;

/**
 * 作业完整信息
 */
public class HomeWorkFullModel implements Serializable {
    private static final long serialVersionUID = -7339760166146601761L;
    /** 作业id */
    private String id;
    private String subject;
    /** 简要内容 */
    private String content;
    /** 作业题 */
    private PageModel<List<HWQuestionModel>> questionListPage;
    /** 创建者名称 */
    private String createByName;
    /** 截止日期 */
    private String collectDate;
    /** 班级名称 */
    private String myClassName;
    /**
     * Set and read through getType and setType, with no meaning fixed by this class.
     */
    private int type;
    private String left_date;
    /** 卡片背景图形标记 */
    private int bgType;
    /** 作业中题目数量 */
    private int qaCount;
    private StuHomework stuHomework;

    /** 是否是新作业 初始化为0 */
    private int isNew = 0;

    /**
     * Returns the int flag rather than a boolean; 0 is the initial value.
     */
    public int isNew() {
        return isNew;
    }

    public void setNew(int aNew) {
        isNew = aNew;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLeft_date() {
        return left_date;
    }

    public void setLeft_date(String left_date) {
        this.left_date = left_date;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public String getMyClassName() {
        return myClassName;
    }

    public String getSubject() {
        return subject;
    }

    public String getCollectDate() {
        return collectDate;
    }

    // 做题统计信息
    private HwStats hwStats;

    public HwStats getHwStats() {
        return hwStats;
    }

    public String getId() {
        return id;
    }

    public String getCreateByName() {
        return createByName;
    }

    /**
     * Requires questionListPage to be non-null, as it is dereferenced without a check.
     */
    public List<HWQuestionModel> getQuestionList() {
        return questionListPage.getList();
    }

    /**
     * Returns everything before the first "zq_zq". For example, "Read ch.3zq_zqextra" gives "Read
     * ch.3", and content that starts with the marker gives "". Null or empty content is returned
     * unchanged.
     */
    public String getContent() {
        if (!TextUtils.isEmpty(content) && content.contains("zq_zq")) {
            return content.substring(0, content.indexOf("zq_zq"));
        }
        return content;
    }

    public StuHomework getStuHomework() {
        return stuHomework;
    }

    public int getQaCount() {
        return qaCount;
    }
}
