// Stand-in for treerecyclerview's com.baozi.treerecyclerview.annotation.TreeItemClass: names the
// TreeItem class that shows a data class.
package com.baozi.treerecyclerview.annotation;

import com.baozi.treerecyclerview.item.TreeItem;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TreeItemClass {
    Class<? extends TreeItem> iClass();
}
