/*
 * Player kernel that inherits all behaviour from JZMediaSystem unchanged, passing the player view
 * to its constructor.
 */
package com.mireto.teacher.CustomMedia;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * 视频播放内核：ExoPlayer 不可用，沿用播放器自带的 MediaPlayer 内核（JZMediaSystem）
 */
public class JZMediaExo extends JZMediaSystem {

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }
}
