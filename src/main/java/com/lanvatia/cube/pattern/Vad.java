/*
 * Holds voice activity detection settings and produces two JSON shapes from them. The launch
 * object carries the enable flag and reference duration; the create object carries the model path
 * and audio parameters. The constructor sets defaults of no strip, zero reference duration,
 * speechLowSeek 60 and a 16000 sample rate. It takes the model path from AIConfig's vad resource
 * when one is configured.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.ResourceCheck;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Vad {

    private boolean vadEnable;
    private long refDuration;
    private int speechLowSeek;
    private int sampleRate;
    private String vadPath;
    private boolean strip;

    private AIConfig mConfig;

    public Vad(boolean vadEnable) {
        setStrip(false);
        setRefDuration(0);
        setVadEnable(vadEnable);
        setSpeechLowSeek(60);
        setSampleRate(16000);
        // With no configured resource vadPath stays null, which toCreateJsonObject rejects only
        // under the conditions stated there.
        if (getConfig().getVadRes() != null) {
            setVadPath(new File(getConfig().getVadRes()).getAbsolutePath());
        }
    }

    /**
     * Caches AIConfig.getInstance() on first use and returns the same reference afterwards.
     */
    private AIConfig getConfig() {
        if (null == mConfig) {
            mConfig = AIConfig.getInstance();
        }
        return mConfig;
    }

    public boolean isVadEnable() {
        return vadEnable;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    public String getVadPath() {
        return vadPath;
    }

    public void setVadPath(String vadPath) {
        this.vadPath = vadPath;
    }

    public int getSpeechLowSeek() {
        return speechLowSeek;
    }

    public void setSpeechLowSeek(int speechLowSeek) {
        this.speechLowSeek = speechLowSeek;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public boolean getStrip() {
        return strip;
    }

    public void setStrip(boolean strip) {
        this.strip = strip;
    }

    public long getRefDuration() {
        return refDuration;
    }

    public void setRefDuration(long refDuration) {
        this.refDuration = refDuration;
    }

    /**
     * Gives only the launch-time fields; the path and audio parameters appear in
     * toCreateJsonObject instead.
     */
    public JSONObject toLaunchJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("vadEnable", isVadEnable() ? 1 : 0);
        json.put("refDuration", getRefDuration());
        return json;
    }

    public JSONObject toCreateJsonObject() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("enable", isVadEnable() ? 1 : 0);

        // A null path is rejected only when VAD is enabled and ResourceCheck.isEnabled() returns
        // true.
        if (ResourceCheck.isEnabled()) {
            if (isVadEnable()) {
                if (getVadPath() == null) {
                    throw new JSONException("vad not exist!");
                }
            }
        }

        // org.json removes a key when it is put with null, so a null path leaves res out of the
        // object rather than failing.
        json.put("res", getVadPath());
        json.put("speechLowSeek", getSpeechLowSeek());
        json.put("sampleRate", getSampleRate());
        json.put("strip", getStrip() ? 1 : 0);

        return json;
    }
}
