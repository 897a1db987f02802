/*
 * Static settings read by BaseActivityMain.initConfig and initAIEngine to set up the
 * speech-evaluation engine. The fields are mutable, so a change takes effect at the next engine
 * setup.
 */
package com.mireto.common.application;

/**
 * 语音评测引擎的配置
 */
public class Config {

    // 授权文件名（放在 assets 中，首次使用时解压到 files 目录）
    public static String provisionFilename = "aiengine.provision";
    // 云端评测服务地址
    public static String serverUrl = "wss://speech-eval.example/core";
    public static String appKey = "YOUR_SPEECH_APP_KEY";
    public static String secertKey = "YOUR_SPEECH_SECRET_KEY";
    public static String userId = "edu_user";

    // 没有评测文本时随机选一个单词练习
    public static String[] refTextWord = {"apple", "banana", "orange", "teacher", "student",
            "school", "book", "happy", "water", "morning"};
}
