package com.lanvatia.cube;

import com.lanvatia.core.CoreType;

/**
 * One local resource of the native engine: the kernel it serves, its directory and name, and an
 * optional language-model directory and name.
 */
public class NativeResource {

    private CoreType coreType;
    private String resDir;
    private String resName;
    private String lmResDir;
    private String lmResName;

    public NativeResource(CoreType coreType, String resDir, String resName, String lmResDir, String lmResName) {
        this.coreType = coreType;
        this.resDir = resDir;
        this.resName = resName;
        this.lmResDir = lmResDir;
        this.lmResName = lmResName;
    }

    public CoreType getCoreType() {
        return coreType;
    }

    public String getResDir() {
        return resDir;
    }

    public String getResName() {
        return resName;
    }

    public String getLmResDir() {
        return lmResDir;
    }

    public String getLmResName() {
        return lmResName;
    }

    @Override
    public String toString() {
        return coreType + ":" + resDir + "/" + resName;
    }
}
