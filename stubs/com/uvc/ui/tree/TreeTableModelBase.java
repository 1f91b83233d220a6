/*
 * Stand-in for the client framework's tree table model. The tree is made of TreeItemParent nodes
 * (ContactNode) holding TreeItemParents and TreeItems (the leaves); subclasses give the columns
 * and the value of each node in each column. A TreeTable shows the expanded nodes as its rows.
 */
package com.uvc.ui.tree;

import com.uvc.gui.tree.TreeItemParent;
import com.uvc.ui.cell.ChoiceValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class TreeTableModelBase implements TreeModel {
    protected int treeColumn = 0;
    private final Object root;
    private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

    protected TreeTableModelBase(Object root) {
        this.root = root;
    }

    public abstract int getColumnCount();

    public abstract String getColumnName(int column);

    public abstract Object getValueAt(Object node, int column);

    public Class getColumnClass(int column) {
        return Object.class;
    }

    public boolean isCellEditable(Object node, int column) {
        return false;
    }

    public void setValueAt(Object value, Object node, int column) {
    }

    /** The model column shown as the tree. */
    public int getTreeColumn() {
        return treeColumn;
    }

    /**
     * The value of the node's cell as it sorts (text false: a cell value's key when it has one)
     * or as text (text true). useDefault is for subclasses: true asks for this default.
     */
    public Object getDisplayValue(Object node, int column, boolean text, boolean useDefault) {
        Object value = getValueAt(node, column);
        if (value instanceof ChoiceValue && !text && ((ChoiceValue) value).key != null) {
            return ((ChoiceValue) value).key;
        }
        if (value == null) {
            return "";
        }
        if (text || !(value instanceof Number || value instanceof Date)) {
            return value.toString();
        }
        return value;
    }

    /**
     * Sorts the children of every node by column (ascending or not). With groupsFirst, child
     * nodes that are groups come before the leaves, ordered by their sort key (else their name)
     * in groupsAscending order; otherwise groups sort by column with the leaves.
     */
    public void setNodeState(int column, boolean ascending, boolean caseSensitive, boolean groupsFirst,
            boolean groupsAscending) {
        sortChildren(root, column, ascending, caseSensitive, groupsFirst, groupsAscending);
    }

    private void sortChildren(Object node, final int column, final boolean ascending, final boolean caseSensitive,
            boolean groupsFirst, final boolean groupsAscending) {
        if (!(node instanceof TreeItemParent)) {
            return;
        }
        List children = ((TreeItemParent) node).getChildren();
        final Comparator byColumn = new Comparator() {
            public int compare(Object a, Object b) {
                int result = compareValues(getDisplayValue(a, column, false, false),
                        getDisplayValue(b, column, false, false), caseSensitive);
                return ascending ? result : -result;
            }
        };
        if (groupsFirst) {
            List groups = new ArrayList();
            List leaves = new ArrayList();
            for (Object child : children) {
                (child instanceof TreeItemParent ? groups : leaves).add(child);
            }
            Collections.sort(groups, new Comparator() {
                public int compare(Object a, Object b) {
                    Object keyA = a instanceof ContactNode && ((ContactNode) a).sortKey != null ? ((ContactNode) a).sortKey : a.toString();
                    Object keyB = b instanceof ContactNode && ((ContactNode) b).sortKey != null ? ((ContactNode) b).sortKey : b.toString();
                    int result = compareValues(keyA, keyB, caseSensitive);
                    return groupsAscending ? result : -result;
                }
            });
            Collections.sort(leaves, byColumn);
            children.clear();
            children.addAll(groups);
            children.addAll(leaves);
        } else {
            Collections.sort(children, byColumn);
        }
        for (Object child : children) {
            sortChildren(child, column, ascending, caseSensitive, groupsFirst, groupsAscending);
        }
    }

    private static int compareValues(Object a, Object b, boolean caseSensitive) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        String textA = a == null ? "" : String.valueOf(a);
        String textB = b == null ? "" : String.valueOf(b);
        return caseSensitive ? textA.compareTo(textB) : textA.compareToIgnoreCase(textB);
    }

    /** Tells the listeners (the tree and its table) that the structure under path changed. */
    public void fireStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        // In the order the listeners were added, so the tree is updated before its table.
        for (TreeModelListener listener : new ArrayList<TreeModelListener>(listeners)) {
            listener.treeStructureChanged(event);
        }
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((TreeItemParent) parent).getChildren().get(index);
    }

    public int getChildCount(Object parent) {
        return parent instanceof TreeItemParent ? ((TreeItemParent) parent).getChildren().size() : 0;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        return parent instanceof TreeItemParent ? ((TreeItemParent) parent).getChildren().indexOf(child) : -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(listener);
    }
}
