/*
 * Abstract OnLaunchProcessListener that stores a tag passed to its constructor; subclasses
 * implement the callbacks and read the tag back through getTag.
 */
package com.mireto.teacher.callback;

import com.lanvatia.core.OnLaunchProcessListener;

/**
 * 评测回调，记下本次评测的文本，结果返回时用来判断是否仍是当前文本
 */
public abstract class MyLaunchProcessListener implements OnLaunchProcessListener {

    private String tag;

    public MyLaunchProcessListener(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
