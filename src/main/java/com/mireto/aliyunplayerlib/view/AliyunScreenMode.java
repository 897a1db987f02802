/*
 * The two screen sizes the player view can be shown in.
 */
package com.mireto.aliyunplayerlib.view;

public enum AliyunScreenMode {
    /**
     * 小屏
     */
    Small,
    /**
     * 全屏
     */
    Full
}
