/*
 * Stand-in for the client framework's tree-table group node: a named node whose children are
 * TreeItems or other nodes. decoration and nodeData are how its row is drawn (nodeData first);
 * sortKey, when set, orders groups instead of the name.
 */
package com.uvc.ui.tree;

import com.uvc.gui.tree.TreeItem;
import com.uvc.gui.tree.TreeItemParent;
import com.uvc.ui.cell.NodeLabel;
import com.uvc.ui.table.CellDecoration;

import java.util.ArrayList;

public class ContactNode implements TreeItem, TreeItemParent {
    private final String name;
    private final ContactNode parent;
    private final ArrayList children = new ArrayList();
    final Comparable sortKey;
    public CellDecoration decoration;
    public NodeLabel nodeData;

    public ContactNode(String name, ContactNode parent) {
        this(name, parent, null, null);
    }

    public ContactNode(String name, ContactNode parent, CellDecoration decoration, Comparable sortKey) {
        this.name = name;
        this.parent = parent;
        this.decoration = decoration;
        this.sortKey = sortKey;
    }

    /** The live list of children: callers add and remove nodes here, then tell the model. */
    public ArrayList getChildren() {
        return children;
    }

    public ContactNode getParent() {
        return parent;
    }

    public Object getNode() {
        return this;
    }

    /** Names the node in saved tree state; by default its name. */
    public String getCodeString() {
        return toString();
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
