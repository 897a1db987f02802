/*
 * Single-method callback reporting which group index was expanded.
 */
package com.mireto.teacher.callback;

/**
 * 分组展开回调
 */
public interface OnGroupExpandedListener {
    void onGroupExpanded(int groupPosition);
}
