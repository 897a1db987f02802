/*
 * One course level. It holds content, type, sort order, phonetic forms, lock state, an attached
 * resource and the student's test record. Only getters are exposed, so the values stay as
 * received.
 */
package com.mireto.teacher.entity;

import com.mireto.student.entity.EduResource;

import java.io.Serializable;

/**
 * @描述: 课程关卡
 */
public class VoicePass implements Serializable {
    private static final long serialVersionUID = -2885222551847369375L;

    private String id;
    private String content;
    private String type;
    private String remarks;
    private int sort;
    private String alphabet;
    private String alphabetUs;
    private String alphabetOth;
    private boolean ifLocked;
    private VoiceTestStudent voiceTestStudent;
    private EduResource resource;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
    public String getRemarks() {
        return remarks;
    }

    public int getSort() {
        return sort;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public String getAlphabetUs() {
        return alphabetUs;
    }

    public boolean isIfLocked() {
        return ifLocked;
    }

    public VoiceTestStudent getVoiceTestStudent() {
        return voiceTestStudent;
    }

    /**
     * Falls back to 0 when voiceTestStudent is null, so a missing record and a real zero-star
     * result both read as 0.
     */
    public int getStar() {
        if(voiceTestStudent != null){
            return voiceTestStudent.getStar();
        }
        return 0;
    }
    public EduResource getResource() {
        return resource;
    }
}
