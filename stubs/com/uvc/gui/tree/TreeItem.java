/* Stand-in for the client framework's tree-table item: a row of a tree table, with its parent node. */
package com.uvc.gui.tree;

public interface TreeItem {
    /** What the tree column shows for this item. */
    Object getNode();

    TreeItemParent getParent();
}
