// Stand-in for SmartRefreshLayout 1.0's com.scwang.smartrefresh.layout.api.RefreshHeader. The
// stand-in layout draws the support library's spinner instead of a header view, so it passes null
// where a header is expected.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
