/*
 * Mutable serializable form state for publishing an exam: type and type name each with a nickname
 * form, start and end as longs, a time string, total, subject, remark, chosen classes, and two
 * keyed maps for question ranges and tag ids. Both maps are created empty in the constructor; the
 * range map can be replaced by its setter while the tag map can only be edited in place.
 */
package com.mireto.teacher.entity;

import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.entity.examModel.QuePBmodel;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 发布考试时填写的内容：类型、名称、时间、班级、题目范围、备注
 */
public class ExamPublicEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type and type name each have a parallel Nick field; the two are set separately and nothing
     * keeps them in step.
     */
    private String EPType;
    private String EPTypeNick;
    private String EPTypeName;
    private String EPTypeNameNick;
    /**
     * Start and end are long values; nothing here checks that start precedes end.
     */
    private long EPStart;
    private long EPEnd;
    private String EPTime;
    private int EPTotal;
    private String EPSubject;
    private String EPRemark;
    private List<ChangeClassEntity> EPClass;
    /**
     * Question ranges as lists of QuePBmodel under string keys; setEPRange replaces the whole map,
     * and a null argument makes getEPRange return null.
     */
    private HashMap<String, List<QuePBmodel>> EPRange;
    /**
     * Tag ids by key; with no setter it is never null, and callers add to the map returned by
     * getEPTagIds.
     */
    private HashMap<String, List<String>> EPTagIds;

    public String getEPType() {
        return EPType;
    }

    public void setEPType(String EPType) {
        this.EPType = EPType;
    }

    public String getEPTypeNick() {
        return EPTypeNick;
    }

    public void setEPTypeNick(String EPTypeNick) {
        this.EPTypeNick = EPTypeNick;
    }

    public String getEPTypeName() {
        return EPTypeName;
    }

    public void setEPTypeName(String EPTypeName) {
        this.EPTypeName = EPTypeName;
    }

    public String getEPTypeNameNick() {
        return EPTypeNameNick;
    }

    public void setEPTypeNameNick(String EPTypeNameNick) {
        this.EPTypeNameNick = EPTypeNameNick;
    }

    public long getEPStart() {
        return EPStart;
    }

    public void setEPStart(long EPStart) {
        this.EPStart = EPStart;
    }

    public long getEPEnd() {
        return EPEnd;
    }

    public void setEPEnd(long EPEnd) {
        this.EPEnd = EPEnd;
    }

    public String getEPTime() {
        return EPTime;
    }

    public void setEPTime(String EPTime) {
        this.EPTime = EPTime;
    }

    public int getEPTotal() {
        return EPTotal;
    }

    public void setEPTotal(int EPTotal) {
        this.EPTotal = EPTotal;
    }

    public String getEPSubject() {
        return EPSubject;
    }

    public void setEPSubject(String EPSubject) {
        this.EPSubject = EPSubject;
    }

    public String getEPRemark() {
        return EPRemark;
    }

    public void setEPRemark(String EPRemark) {
        this.EPRemark = EPRemark;
    }

    public List<ChangeClassEntity> getEPClass() {
        return EPClass;
    }

    public void setEPClass(List<ChangeClassEntity> EPClass) {
        this.EPClass = EPClass;
    }

    public HashMap<String, List<QuePBmodel>> getEPRange() {
        return EPRange;
    }

    public void setEPRange(HashMap<String, List<QuePBmodel>> EPRange) {
        this.EPRange = EPRange;
    }

    public HashMap<String, List<String>> getEPTagIds() {
        return EPTagIds;
    }

    public ExamPublicEntity() {
        EPRange = new HashMap<>();
        EPTagIds = new HashMap<>();
    }
}
