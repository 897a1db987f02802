package com.lanvatia;

/**
 * Engine configuration shared by the whole SDK: channel keys, user id, provision file, VAD
 * resource, record output directory and local resource directory. Filled once before the engine
 * is created; the param classes read it when they are serialized.
 */
public class AIConfig {

    private static AIConfig instance;

    private String appKey;
    private String secretKey;
    private String userId;
    private String provisionFile;
    private String vadRes;
    private String recordFilePath;
    private String resdirectory;

    private AIConfig() {
    }

    public static synchronized AIConfig getInstance() {
        if (instance == null) {
            instance = new AIConfig();
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProvisionFile() {
        return provisionFile;
    }

    public void setProvisionFile(String provisionFile) {
        this.provisionFile = provisionFile;
    }

    public String getVadRes() {
        return vadRes;
    }

    public void setVadRes(String vadRes) {
        this.vadRes = vadRes;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public String getResdirectory() {
        return resdirectory;
    }

    public void setResdirectory(String resdirectory) {
        this.resdirectory = resdirectory;
    }
}
