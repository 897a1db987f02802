// Stand-in for treerecyclerview's com.baozi.treerecyclerview.adpater.TreeRecyclerAdapter: a
// RecyclerView adapter over a tree of TreeItems; clicking a group expands or collapses it.
package com.baozi.treerecyclerview.adpater;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baozi.treerecyclerview.base.BaseRecyclerAdapter;
import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.baozi.treerecyclerview.manager.ItemManager;

public class TreeRecyclerAdapter extends BaseRecyclerAdapter<TreeItem> {
    private final ItemManager itemManager;

    /** type 只有 SHOW_EXPAND：展开状态的组显示其子项 */
    public TreeRecyclerAdapter(TreeRecyclerType type) {
        // The type argument is ignored here, unlike the library's adapter, which keeps it to
        // decide how groups show their children.
        this.itemManager = new ItemManager(this);
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    /** 条目的布局 id 作为 viewType */
    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        bindClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        datas.get(position).onBindViewHolder(holder);
    }

    @Override
    protected void onItemClick(ViewHolder holder, int position) {
        TreeItem item = datas.get(position);
        if (item instanceof TreeItemGroup) {
            TreeItemGroup group = (TreeItemGroup) item;
            group.setExpand(!group.isExpand());
        }
        item.onClick(holder);
        super.onItemClick(holder, position);
    }
}
