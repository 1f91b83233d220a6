/* Stand-in for the client framework's tree-table parent node: a node whose children are TreeItems or other parents. */
package com.uvc.gui.tree;

import java.util.List;

public interface TreeItemParent {
    List getChildren();
}
