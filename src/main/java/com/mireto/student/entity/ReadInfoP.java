/*
 * Models one read-aloud item: its audio address, language, texts and index. It also keeps two
 * flags for original playback and follow-reading, and a score held by an attached
 * VoiceTestStudent. getFullPath resolves the address from serverFullPath, fullPath and baseUrl.
 * setOverallScore creates the VoiceTestStudent on demand, so the score can be read and written
 * even when none was supplied.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import com.mireto.teacher.entity.VoiceTestStudent;

import java.io.Serializable;
import java.util.List;

public class ReadInfoP implements Serializable {

    private static final long serialVersionUID = -1836639701400712098L;
    /**
     * Carries the overall score and may be null until setOverallScore runs.
     */
    private VoiceTestStudent readVoiceStu;
    private String id;
    private String fullPath;
    private String serverFullPath;
    private String baseUrl;
    private int hornStatus;
    private String language;
    private List<ReadInfoText> texts;
    /**
     * A plain mutable value set through setIndex; nothing in this class derives it from texts.
     */
    private int index;
    private boolean isPlaying;//播放原文
    private boolean isFllowRead;//跟读中

    public String getBaseUrl() {
        return baseUrl != null ? baseUrl : "";
    }

    /**
     * Prefers a non-empty serverFullPath, then an http-prefixed fullPath, then baseUrl plus
     * fullPath. A result not starting with "http" comes back as "", as with a relative fullPath
     * and an empty baseUrl.
     */
    public String getFullPath() {

        String url = "";
        if (!TextUtils.isEmpty(serverFullPath)) {
            url = serverFullPath;
        } else if (!TextUtils.isEmpty(fullPath)) {

            if (fullPath.startsWith("http") | fullPath.startsWith("https")) {
                url = fullPath;
            } else {
                url = getBaseUrl() + fullPath;
            }
        }

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http") | url.startsWith("https")) {
                return url;
            }
        }
        return "";
    }

    public int getHornStatus() {
        return hornStatus;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public String getLanguage() {
        return language;
    }


    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isFllowRead() {
        return isFllowRead;
    }

    public void setFllowRead(boolean fllowRead) {
        isFllowRead = fllowRead;
    }

    public String getId() {
        return id;
    }

    public List<ReadInfoText> getTexts() {
        return texts;
    }

    /**
     * Gives 0 when no VoiceTestStudent is attached, so reading before any score is set never
     * dereferences null.
     */
    public int getOverallScore() {
        return readVoiceStu != null ? readVoiceStu.getOverallScore() : 0;
    }

    /**
     * Updates the existing VoiceTestStudent, or else builds one with empty strings and 0 for its
     * other constructor arguments and overallScore as the last one.
     */
    public void setOverallScore(int overallScore) {
        if(readVoiceStu != null) {
            readVoiceStu.setOverallScore(overallScore);
        }else{
            readVoiceStu = new VoiceTestStudent("","",  0, "",  overallScore);
        }
    }
}
