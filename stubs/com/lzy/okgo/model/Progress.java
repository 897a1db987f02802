// Stand-in for OkGo 3's com.lzy.okgo.model.Progress: bytes moved so far of an upload or download.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    private static final long serialVersionUID = 1L;

    public long currentSize;
    /** -1 when the size is not known */
    public long totalSize;
    /** 0..1 */
    public float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? currentSize * 1f / totalSize : 0;
    }
}
