// Stand-in for SmartRefreshLayout 1.0's
// com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener: the pull events the app
// watches, with empty defaults.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class SimpleMultiPurposeListener {
    /** 下拉中；percent 为下拉距离与触发刷新距离之比 */
    public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
    }

    /** 松手回弹 */
    public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
    }
}
