// Stand-in for treerecyclerview's com.baozi.treerecyclerview.adpater.TreeRecyclerType.
package com.baozi.treerecyclerview.adpater;

public enum TreeRecyclerType {
    /** 显示展开状态的组的子项，点击组时展开或折叠 */
    SHOW_EXPAND
}
