/*
 * Builds the JSON an engine is created from, in one of two shapes chosen by the constructor: the
 * cloud form fills only cloud, the native form only nativ, and both build a Vad. Setters adjust
 * those parts afterwards. getCoreCreateParams reads keys, provision file and resource directory
 * from AIConfig at call time, so AIConfig has to be filled before it runs.
 */
package com.lanvatia.cube.param;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.pattern.App;
import com.lanvatia.cube.pattern.Cloud;
import com.lanvatia.cube.pattern.Native;
import com.lanvatia.cube.pattern.Vad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create params: a cloud server with its timeouts, or a list of native resources, plus VAD and
 * profiling settings. The keys and user come from AIConfig when the params are serialized.
 */
public class CoreCreateParam extends CoreParam {

    /**
     * Null for native params; the cloud timeout setters then do nothing.
     */
    private Cloud cloud;

    /**
     * Null for cloud params; only read when isOnline is false.
     */
    private Native nativ;

    private Vad vad;

    private boolean profEnable;

    private String profOutput;

    /**
     * 云端引擎
     */
    public CoreCreateParam(String serverUrl, int connectTimeout, int serverTimeout, boolean vadLoad) {
        super(true);
        cloud = new Cloud(serverUrl, connectTimeout, serverTimeout);
        vad = new Vad(vadLoad);
    }

    /**
     * 本地引擎
     */
    public CoreCreateParam(List<NativeResource> resources, boolean vadLoad) {
        super(false);
        nativ = new Native(resources);
        vad = new Vad(vadLoad);
    }

    public boolean isVadEnable() {
        return vad.isVadEnable();
    }

    /**
     * Cloud: every core type. Native: the types of the given resources.
     */
    public List<CoreType> getSupportCoreTypes() {
        // Online returns every enum value in a fixed-size list from Arrays.asList.
        if (isOnline()) {
            return Arrays.asList(CoreType.values());
        }
        List<CoreType> types = new ArrayList<>();
        if (nativ.getNativeResources() != null) {
            for (NativeResource res : nativ.getNativeResources()) {
                // Null types and repeats are skipped, e.g. two en_word_score resources and one
                // cn_sent_score give [en_word_score, cn_sent_score] in first-seen order.
                if (res.getCoreType() != null && !types.contains(res.getCoreType())) {
                    types.add(res.getCoreType());
                }
            }
        }
        return types;
    }

    public void setCloudConnectTimeout(int connectTimeout) {
        if (cloud != null) {
            cloud.setConnectTimeout(connectTimeout);
        }
    }

    public void setCloudServerTimeout(int serverTimeout) {
        if (cloud != null) {
            cloud.setServerTimeout(serverTimeout);
        }
    }

    public void setProfEnable(boolean profEnable) {
        this.profEnable = profEnable;
    }

    public void setProfOutput(String profOutput) {
        this.profOutput = profOutput;
    }

    /**
     * vad is built by both constructors, so this never meets a null.
     */
    public void setVadSpeechLowSeek(int speechLowSeek) {
        vad.setSpeechLowSeek(speechLowSeek);
    }

    @Override
    public String getCoreCreateParams() throws JSONException {
        AIConfig config = AIConfig.getInstance();
        JSONObject json = new JSONObject();
        json.put("appKey", config.getAppKey());
        json.put("secretKey", config.getSecretKey());
        json.put("provision", config.getProvisionFile());
        json.put("app", new App(isOnline()).toJsonObject());
        if (isOnline()) {
            json.put("cloud", cloud.toJsonObject());
        } else {
            // resDirectory is written only for native params.
            json.put("native", nativ.toJsonObject());
            json.put("resDirectory", config.getResdirectory());
        }
        json.put("vad", vad.toCreateJsonObject());
        JSONObject prof = new JSONObject();
        // The flag is sent as 1 or 0, not as a JSON boolean.
        prof.put("enable", profEnable ? 1 : 0);
        prof.put("output", profOutput);
        json.put("prof", prof);
        return json.toString();
    }
}
