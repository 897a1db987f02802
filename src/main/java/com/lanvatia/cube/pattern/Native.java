/*
 * Describes on-device engine resources and serializes them into a JSON object keyed by each
 * resource's core type. For every NativeResource it joins directory and name into a File, then
 * records the absolute path plus an optional language-model path. When ResourceCheck is enabled,
 * it first rejects a missing core type or a file that does not exist. The constructor always
 * enables the section.
 */
package com.lanvatia.cube.pattern;

import android.util.Log;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.util.ResourceCheck;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Native {

    static final String TAG = "Native";

    private boolean enable;

    private List<NativeResource> nativeResources;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<NativeResource> getNativeResources() {
        return nativeResources;
    }

    public void setNativeResources(List<NativeResource> nativeResources) {
        this.nativeResources = nativeResources;
    }

    public Native(List<NativeResource> res) {
        Log.d(TAG, "nativeResources->" + res);
        setEnable(true);
        setNativeResources(res);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("enable", isEnable() ? 1 : 0);
        // A null or empty resource list yields an object holding only the enable flag.
        if (null != nativeResources && !nativeResources.isEmpty()) {
            for (NativeResource res : nativeResources) {

                CoreType coreType = res.getCoreType();
                String path = res.getResDir();
                String name = res.getResName();
                String lmPath = res.getLmResDir();
                String lmName = res.getLmResName();

                // The null core type check and the existence check run only when
                // ResourceCheck.isEnabled() returns true.
                if (ResourceCheck.isEnabled() && coreType == null) {
                    throw new JSONException("CoreType undefined.");
                }

                File res_dir = null;

                // new File throws NullPointerException when the name is null, and that surfaces
                // here as a JSONException naming the core type.
                try {
                    res_dir = new File(path, name);
                } catch (Exception e) {
                    throw new JSONException(coreType + " resource not exist!");
                }

                if (ResourceCheck.isEnabled() && !res_dir.exists()) {
                    throw new JSONException("native resource of " + coreType + " not exist!");
                }

                Log.d(TAG, "coreType->" + coreType);

                JSONObject resJson = new JSONObject();
                resJson.put("resDirPath", res_dir.getAbsolutePath());

                // reslm is added only when both the language-model directory and the
                // language-model name are present.
                if (null != lmPath && null != lmName) {
                    File lm_dir = new File(lmPath, lmName);
                    resJson.put("reslm", lm_dir.getAbsoluteFile());
                }

                // Keys come from coreType.toString(), so a second resource with the same core type
                // replaces the first entry.
                json.put(coreType.toString(), resJson);
            }
        }
        return json;
    }

    @Override
    public String toString() {
        try {
            return toJsonObject().toString();
        } catch (Exception e) {
        }
        return super.toString();
    }
}
