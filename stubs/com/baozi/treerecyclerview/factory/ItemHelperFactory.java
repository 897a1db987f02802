// Stand-in for treerecyclerview's com.baozi.treerecyclerview.factory.ItemHelperFactory: makes
// TreeItems from data, by a given class or by the @TreeItemClass on the data's class.
package com.baozi.treerecyclerview.factory;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemHelperFactory {

    /** 每个数据用 iClass 生成一项，父项为 parent */
    public static List<TreeItem> createTreeItemList(List list, Class<? extends TreeItem> iClass, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        if (list == null) return items;
        for (Object data : list) {
            items.add(createTreeItem(data, iClass, parent));
        }
        return items;
    }

    /** 每个数据用其类上 @TreeItemClass 指定的类生成一项；没有注解的数据跳过 */
    public static List<TreeItem> createItems(List list, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        if (list == null) return items;
        for (Object data : list) {
            if (data == null) continue;
            TreeItemClass annotation = data.getClass().getAnnotation(TreeItemClass.class);
            if (annotation != null) items.add(createTreeItem(data, annotation.iClass(), parent));
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private static TreeItem createTreeItem(Object data, Class<? extends TreeItem> iClass, TreeItemGroup parent) {
        TreeItem item;
        try {
            item = iClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + iClass.getName(), e);
        }
        item.setParentItem(parent);
        item.setData(data);
        return item;
    }
}
