// Stand-in for treerecyclerview's com.baozi.treerecyclerview.item.TreeItemGroup: a row with child
// rows that it inserts into, or removes from, the adapter when it expands or collapses.
package com.baozi.treerecyclerview.item;

import com.baozi.treerecyclerview.manager.ItemManager;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeItemGroup<D> extends TreeItem<D> {
    private List<TreeItem> child;
    private boolean isExpand;

    /** 设置数据时由 initChildList 生成子项 */
    @Override
    public void setData(D data) {
        super.setData(data);
        child = initChildList(data);
    }

    protected abstract List<TreeItem> initChildList(D data);

    public List<TreeItem> getChild() {
        return child == null ? new ArrayList<TreeItem>() : child;
    }

    /** 展开时可见的子孙：子项，以及已展开子组的可见子孙 */
    public List<TreeItem> getExpandChild() {
        List<TreeItem> list = new ArrayList<>();
        for (TreeItem item : getChild()) {
            list.add(item);
            if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand()) {
                list.addAll(((TreeItemGroup) item).getExpandChild());
            }
        }
        return list;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        if (expand == isExpand) return;
        isExpand = expand;
        if (expand) onExpand();
        else onCollapse();
    }

    /** 把可见子孙插到自己后面 */
    protected void onExpand() {
        ItemManager itemManager = getItemManager();
        if (itemManager == null) return;
        int position = itemManager.getItemPosition(this);
        if (position < 0) return;
        List<TreeItem> expandChild = getExpandChild();
        itemManager.getAdapter().getDatas().addAll(position + 1, expandChild);
        itemManager.getAdapter().notifyItemRangeInserted(position + 1, expandChild.size());
    }

    /** 移除紧跟在自己后面的子孙 */
    protected void onCollapse() {
        ItemManager itemManager = getItemManager();
        if (itemManager == null) return;
        int position = itemManager.getItemPosition(this);
        if (position < 0) return;
        List<TreeItem> datas = itemManager.getAdapter().getDatas();
        int count = 0;
        while (position + 1 + count < datas.size() && isAncestorOf(datas.get(position + 1 + count))) count++;
        datas.subList(position + 1, position + 1 + count).clear();
        itemManager.getAdapter().notifyItemRangeRemoved(position + 1, count);
    }

    private boolean isAncestorOf(TreeItem item) {
        for (TreeItemGroup p = item.getParentItem(); p != null; p = p.getParentItem()) {
            if (p == this) return true;
        }
        return false;
    }
}
