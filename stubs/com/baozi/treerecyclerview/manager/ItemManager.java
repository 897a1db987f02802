// Stand-in for treerecyclerview's com.baozi.treerecyclerview.manager.ItemManager: changes the
// items a TreeRecyclerAdapter shows.
package com.baozi.treerecyclerview.manager;

import com.baozi.treerecyclerview.base.BaseRecyclerAdapter;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.List;

public class ItemManager {
    private final BaseRecyclerAdapter<TreeItem> adapter;

    public ItemManager(BaseRecyclerAdapter<TreeItem> adapter) {
        this.adapter = adapter;
    }

    public BaseRecyclerAdapter<TreeItem> getAdapter() {
        return adapter;
    }

    /** 替换全部条目；展开状态的组连同其可见子项一起显示 */
    public void replaceAllItem(List<TreeItem> items) {
        List<TreeItem> datas = adapter.getDatas();
        datas.clear();
        if (items != null) {
            for (TreeItem item : items) {
                item.setItemManager(this);
                datas.add(item);
                if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand()) {
                    datas.addAll(((TreeItemGroup) item).getExpandChild());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public int getItemPosition(TreeItem item) {
        return adapter.getDatas().indexOf(item);
    }
}
