/*
 * Pairs a core type with the ScoreParam request that carries its parameters, and exposes that
 * request's JSON. Two constructors choose the concrete ScoreParam subclass by switching on
 * coreType.getValue(): one passes a plain reference-text string, the other a RefText. A third
 * takes a prebuilt ScoreParam. A value absent from the relevant switch leaves request null, so
 * appendRequest and toJsonObject then need a request assigned through setRequest first.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.param.request.CnPredRaw;
import com.lanvatia.cube.param.request.CnPredScore;
import com.lanvatia.cube.param.request.CnSentRaw;
import com.lanvatia.cube.param.request.CnSentRawNew;
import com.lanvatia.cube.param.request.CnSentRec;
import com.lanvatia.cube.param.request.CnSentScore;
import com.lanvatia.cube.param.request.CnSentSynth;
import com.lanvatia.cube.param.request.CnWordRaw;
import com.lanvatia.cube.param.request.CnWordRawNew;
import com.lanvatia.cube.param.request.CnWordScore;
import com.lanvatia.cube.param.request.EnCommCont;
import com.lanvatia.cube.param.request.EnOseyScore;
import com.lanvatia.cube.param.request.EnPictScore;
import com.lanvatia.cube.param.request.EnPqanScore;
import com.lanvatia.cube.param.request.EnPredScore;
import com.lanvatia.cube.param.request.EnPrtlScore;
import com.lanvatia.cube.param.request.EnPrtlexScore;
import com.lanvatia.cube.param.request.EnQ3a5Score;
import com.lanvatia.cube.param.request.EnScneScore;
import com.lanvatia.cube.param.request.EnScneexScore;
import com.lanvatia.cube.param.request.EnSentChild;
import com.lanvatia.cube.param.request.EnSentRec;
import com.lanvatia.cube.param.request.EnSentRecscore;
import com.lanvatia.cube.param.request.EnSentScore;
import com.lanvatia.cube.param.request.EnSentSynth;
import com.lanvatia.cube.param.request.EnStrnScore;
import com.lanvatia.cube.param.request.EnWordChild;
import com.lanvatia.cube.param.request.EnWordPron;
import com.lanvatia.cube.param.request.EnWordScore;
import com.lanvatia.cube.param.request.ScoreParam;

import org.json.JSONObject;

public class RequestWrapper {

    private CoreType coreType;

    /**
     * The parameter object through which all JSON output and extensions pass. It stays null until
     * a constructor case or setRequest assigns it.
     */
    private ScoreParam request;

    /**
     * String form handles 176 to 179, 181 to 184, 192 to 200, 213 to 216 and 232. Values 225 to
     * 231 are handled only by the RefText constructor below.
     */
    public RequestWrapper(CoreType coreType, String refText) {
        this.coreType = coreType;

        // 按内核类型的数值选择请求参数
        switch (coreType.getValue()) {
            case 232:
                request = new EnPrtlexScore(refText);
                break;
            case 176:
                request = new EnWordChild(refText);
                break;
            case 177:
                request = new EnSentChild(refText);
                break;
            case 178:
                request = new CnSentRawNew(refText);
                break;
            case 179:
                request = new CnWordRawNew(refText);
                break;
            case 181:
                request = new EnWordPron(refText);
                break;
            case 182:
                request = new EnScneexScore(refText);
                break;
            case 183:
                request = new CnPredRaw(refText);
                break;
            case 184:
                request = new CnPredScore(refText);
                break;
            case 192:
                request = new EnWordScore(refText);
                break;
            case 193:
                request = new EnSentScore(refText);
                break;
            case 194:
                request = new EnPredScore(refText);
                break;
            case 195:
                request = new CnWordScore(refText);
                break;
            case 196:
                request = new CnSentScore(refText);
                break;
            case 197:
                request = new EnSentRec(refText);
                break;
            case 198:
                request = new EnSentRecscore(refText);
                break;
            case 199:
                request = new EnCommCont(refText);
                break;
            case 200:
                request = new CnSentRec(refText);
                break;
            case 213:
                request = new EnSentSynth(refText);
                break;
            case 214:
                request = new CnSentSynth(refText);
                break;
            case 215:
                request = new CnWordRaw(refText);
                break;
            case 216:
                request = new CnSentRaw(refText);
                break;

            // Unlisted values leave request null and only coreType set.
            default:
                break;
        }
    }

    public RequestWrapper(CoreType coreType, ScoreParam param) {
        this.coreType = coreType;

        this.request = param;
    }

    /**
     * RefText form handles 176 to 179, 182, 183, 192, 193, 215, 216 and 225 to 232. Values such as
     * 181, 184 and 194 to 200, which the string constructor accepts, fall to default here and
     * leave request null.
     */
    public RequestWrapper(CoreType coreType, RefText refText) {
        this.coreType = coreType;
        // 按内核类型的数值选择请求参数
        switch (coreType.getValue()) {
            case 176:
                request = new EnWordChild(refText);
                break;
            case 177:
                request = new EnSentChild(refText);
                break;
            case 178:
                request = new CnSentRawNew(refText);
                break;
            case 179:
                request = new CnWordRawNew(refText);
                break;
            case 182:
                request = new EnScneexScore(refText);
                break;
            case 183:
                request = new CnPredRaw(refText);
                break;
            case 192:
                request = new EnWordScore(refText);
                break;
            case 193:
                request = new EnSentScore(refText);
                break;
            case 215:
                request = new CnWordRaw(refText);
                break;
            case 216:
                request = new CnSentRaw(refText);
                break;
            case 225:
                request = new EnStrnScore(refText);
                break;
            case 226:
                request = new EnScneScore(refText);
                break;
            case 227:
                request = new EnPqanScore(refText);
                break;
            case 228:
                request = new EnQ3a5Score(refText);
                break;
            case 229:
                request = new EnOseyScore(refText);
                break;
            case 230:
                request = new EnPictScore(refText);
                break;
            case 231:
                request = new EnPrtlScore(refText);
                break;
            case 232:
                request = new EnPrtlexScore(refText);
                break;

            default:
                break;
        }
    }

    public ScoreParam getRequest() {
        return request;
    }

    public void setRequest(ScoreParam request) {
        this.request = request;
    }

    /**
     * Adds the pair through the request's addExtension, so a request must already exist, whether
     * from a constructor case or setRequest.
     */
    public void appendRequest(String key, Object object) {
        this.request.addExtension(key, object);
    }

    public CoreType getCoreType() {
        return coreType;
    }

    public void setCoreType(CoreType coreType) {
        this.coreType = coreType;
    }

    /**
     * Separate from the reference text given to the constructors, which is not copied into this
     * field. Only setRefText assigns it, and nothing in this class reads it.
     */
    private String refText;

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public String getRefText() {
        return refText;
    }

    /**
     * Delegates to the request, so the output is whatever the chosen ScoreParam subclass builds.
     */
    public JSONObject toJsonObject() {
        return this.request.toJsonObject();
    }
}
