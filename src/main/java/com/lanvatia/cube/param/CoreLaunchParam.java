/*
 * Serializes one recording's settings into the launch JSON that CoreService.recordStart hands to
 * the engine: provider type and app block from the online flag, a fixed audio format, VAD, and the
 * request built by RequestWrapper. The optional precision and the three en_pred_score switches are
 * merged into that request only when they apply.
 */
package com.lanvatia.cube.param;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.param.request.ScoreParam;
import com.lanvatia.cube.pattern.App;
import com.lanvatia.cube.pattern.RequestWrapper;
import com.lanvatia.cube.pattern.Vad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params of one recording: the kernel and reference text (as a request), VAD, precision and the
 * paragraph detail switches.
 */
public class CoreLaunchParam {

    private final boolean online;

    private final RequestWrapper requestWrapper;

    private final Vad vad;

    /**
     * Set only by setPrecision; left out of the request until then.
     */
    private Float precision;

    private boolean extPhnDetails;

    private boolean extWordDetails;

    private boolean extSubitemRank4;

    /**
     * online picks coreProvideType, cloud or native, and the App block.
     */
    public CoreLaunchParam(boolean online, CoreType coreType, String refText, boolean vadLoad) {
        this.online = online;
        this.requestWrapper = new RequestWrapper(coreType, refText);
        this.vad = new Vad(vadLoad);
    }

    /**
     * Null for a core type that RequestWrapper has no request class for.
     */
    public ScoreParam getRequest() {
        return requestWrapper.getRequest();
    }

    public void setVadEnable(boolean vadEnable) {
        vad.setVadEnable(vadEnable);
    }

    public void setPrecision(float precision) {
        this.precision = precision;
    }

    /** 段落评测：返回音素详情 */
    public void setClientParamsExtPhnDetailsForEnPredScore(boolean enable) {
        this.extPhnDetails = enable;
    }

    /** 段落评测：返回单词详情 */
    public void setClientParamsExtWordDetailsForEnPredScore(boolean enable) {
        this.extWordDetails = enable;
    }

    /** 段落评测：句、词、音素的分数用 4 分制 */
    public void setClientParamsExtSubitemRank4ForEnPredScore(boolean enable) {
        this.extSubitemRank4 = enable;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("coreProvideType", online ? "cloud" : "native");
        json.put("app", new App(online).toJsonObject());
        JSONObject audio = new JSONObject();
        // Fixed format: 16000 Hz, one channel, 2 bytes per sample, matching the WAV that
        // RecordFile describes.
        audio.put("audioType", "wav");
        audio.put("sampleRate", 16000);
        audio.put("channel", 1);
        audio.put("sampleBytes", 2);
        json.put("audio", audio);
        json.put("vad", vad.toLaunchJsonObject());

        // Precision and client_params are added to this request object, not to the top level.
        JSONObject request = requestWrapper.toJsonObject();
        // Left out while unset; e.g. setPrecision(0.5f) adds "precision":0.5 to the request.
        if (precision != null) {
            request.put("precision", precision.doubleValue());
        }
        // The three switches are sent only for en_pred_score, as 0 or 1 under client_params; set
        // on any other core type they have no effect.
        if (requestWrapper.getCoreType() == CoreType.en_pred_score) {
            JSONObject ext = new JSONObject();
            ext.put("ext_phn_details", extPhnDetails ? 1 : 0);
            ext.put("ext_word_details", extWordDetails ? 1 : 0);
            ext.put("ext_subitem_rank4", extSubitemRank4 ? 1 : 0);
            request.put("client_params", ext);
        }
        json.put("request", request);
        return json;
    }
}
