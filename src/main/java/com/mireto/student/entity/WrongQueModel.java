/*
 * Adds to QueModel an id, an int type with its display typeName, a unit string, a Stats object, a
 * show flag, an aId, an int answerStatus and two answer lists. Every field has a plain getter and
 * setter with no checks. The ints default to 0, show to false and the rest to null.
 */
package com.mireto.student.entity;

import com.mireto.teacher.entity.AnswerItem;
import com.mireto.teacher.entity.QueModel;
import com.mireto.teacher.entity.Stats;
import java.io.Serializable;
import java.util.List;

/**
 * 错题本题目
 */
public class WrongQueModel extends QueModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int type;
    private String typeName;
    private String unit;
    private Stats stats;
    /**
     * A plain flag that is false by default; nothing in this class changes it except setShow.
     */
    private boolean show;
    private String aId;
    /**
     * The two answer lists use different element types: tcAnswerItemSet holds AnswerItem from the
     * teacher package, and studentAnswerItems holds StuAnswerItem. Their entries cannot be mixed
     * in one list.
     */
    private List<AnswerItem> tcAnswerItemSet;
    /**
     * Stored as given; this class attaches no meaning to particular values.
     */
    private int answerStatus;
    private List<StuAnswerItem> studentAnswerItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getaId() {
        return aId;
    }

    public void setaId(String aId) {
        this.aId = aId;
    }

    public List<AnswerItem> getTcAnswerItemSet() {
        return tcAnswerItemSet;
    }

    public void setTcAnswerItemSet(List<AnswerItem> tcAnswerItemSet) {
        this.tcAnswerItemSet = tcAnswerItemSet;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(int answerStatus) {
        this.answerStatus = answerStatus;
    }

    public List<StuAnswerItem> getStudentAnswerItems() {
        return studentAnswerItems;
    }

    public void setStudentAnswerItems(List<StuAnswerItem> studentAnswerItems) {
        this.studentAnswerItems = studentAnswerItems;
    }

}
