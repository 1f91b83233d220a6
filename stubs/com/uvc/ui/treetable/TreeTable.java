/*
 * Stand-in for the client framework's tree table: a table whose rows are the visible (expanded)
 * nodes of a TreeTableModelBase. A JTree that is not shown keeps the expansion state, the rows
 * and the selection; the table mirrors them, and the tree column (the model's TreeColumn column)
 * is drawn indented, with an expand handle that a click toggles.
 */
package com.uvc.ui.treetable;

import com.uvc.gui.node.LabelNode;
import com.uvc.gui.tree.TreeItem;
import com.uvc.ui.ContactTable;
import com.uvc.ui.render.RowRenderer;
import com.uvc.ui.table.CellDecoration;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.tree.ContactNode;
import com.uvc.ui.tree.TreeColumn;
import com.uvc.ui.tree.TreeTableModelBase;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeTable extends ContactTable implements MouseListener {
    private static final int INDENT = 16;

    private final TreeTableModelBase treeModel;
    private final TableTree tree;
    private final Adapter adapter;
    private final TreeModelListener modelListener = new ModelListener();
    /** Set while one side of the selection is copied to the other. */
    private boolean syncing;
    private boolean toggleOnDoubleClick;
    private int displayMode;

    /** The tree of a tree table: it is not shown, but keeps the rows and the selection. */
    public class TableTree extends JTree {
        private TreePath dropPath;

        TableTree(TreeTableModelBase model) {
            super(model);
        }

        /** Marks the row drawn as the drop target (null for none). */
        public void setDropPath(TreePath path) {
            dropPath = path;
            TreeTable.this.repaint();
        }

        public TreePath getDropPath() {
            return dropPath;
        }
    }

    public TreeTable(TreeTableModelBase model, boolean rootVisible) {
        super();
        treeModel = model;
        tree = new TableTree(model);
        tree.setRootVisible(rootVisible);
        tree.setShowsRootHandles(true);
        tree.setRowHeight(getRowHeight());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        adapter = new Adapter();
        setModel(adapter);
    }

    /**
     * Sets the renderers: the tree column, and cell values with their decoration. fillsViewport:
     * the table fills the height of its scroll pane, so drops below the last row land on it.
     */
    public void configure(boolean fillsViewport) {
        setFillsViewportHeight(fillsViewport);
        RowRenderer cellRenderer = new RowRenderer();
        setDefaultRenderer(Object.class, cellRenderer);
        setDefaultRenderer(CellValue.class, cellRenderer);
        setDefaultRenderer(TreeColumn.class, new TreeColumnRenderer());
    }

    /** Connects the tree and the table; call once the table is set up. */
    public void initTree() {
        treeModel.addTreeModelListener(modelListener);
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                rowsChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event) {
                rowsChanged();
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                if (!syncing) {
                    selectionFromTree();
                }
            }
        });
        tree.addPropertyChangeListener(JTree.ROOT_VISIBLE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                rowsChanged();
            }
        });
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                if (!syncing) {
                    selectionFromTable();
                }
            }
        });
        addMouseListener(this);
        expandRoot();
        rowsChanged();
    }

    public TableTree getTree() {
        return tree;
    }

    /** root handles: whether top-level groups show an expand handle; a double click on a group row toggles it when toggleOnDoubleClick. */
    public void setOptions(boolean showsRootHandles, boolean toggleOnDoubleClick) {
        tree.setShowsRootHandles(showsRootHandles);
        this.toggleOnDoubleClick = toggleOnDoubleClick;
        repaint();
    }

    /** Mode 1 shows group rows (nodes that are not items of their own) in bold; mode 0 plain. */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        repaint();
    }

    /** True while a cell is being edited: keys then belong to the editor. */
    public boolean isLocked() {
        return isEditing();
    }

    /**
     * Lays the columns out as settings says: "modelIndex:width" entries separated by commas, in
     * view order (columns not named keep their place after them). Every column is made at least
     * minWidth wide. Null or empty settings change only the minimum widths.
     */
    public void applyColumnSettings(String settings, int minWidth) {
        TableColumnModel columns = getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            columns.getColumn(i).setMinWidth(Math.min(minWidth, columns.getColumn(i).getMaxWidth()));
        }
        if (settings == null || settings.length() == 0) {
            return;
        }
        int viewIndex = 0;
        for (String entry : settings.split(",")) {
            String[] parts = entry.trim().split(":");
            try {
                int modelIndex = Integer.parseInt(parts[0].trim());
                int current = -1;
                for (int i = viewIndex; i < columns.getColumnCount(); i++) {
                    if (columns.getColumn(i).getModelIndex() == modelIndex) {
                        current = i;
                        break;
                    }
                }
                if (current < 0) {
                    continue;
                }
                columns.moveColumn(current, viewIndex);
                if (parts.length > 1) {
                    columns.getColumn(viewIndex).setPreferredWidth(Math.max(minWidth, Integer.parseInt(parts[1].trim())));
                }
                viewIndex++;
            } catch (NumberFormatException e) {
                // an entry that is not a number is skipped
            }
        }
    }

    /** The code strings (ContactNode.getCodeString) of the collapsed groups, one a line. */
    public String getExpandedState() {
        StringBuilder state = new StringBuilder();
        collectCollapsed(new TreePath(treeModel.getRoot()), state);
        return state.toString();
    }

    private void collectCollapsed(TreePath path, StringBuilder state) {
        Object node = path.getLastPathComponent();
        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            Object child = treeModel.getChild(node, i);
            if (treeModel.isLeaf(child)) {
                continue;
            }
            TreePath childPath = path.pathByAddingChild(child);
            if (tree.isExpanded(childPath)) {
                collectCollapsed(childPath, state);
            } else {
                if (state.length() > 0) {
                    state.append('\n');
                }
                state.append(codeOf(child));
            }
        }
    }

    /** Expands every group under root except those getExpandedState listed as collapsed (all for a null state). */
    public void restoreExpandedState(ContactNode root, String state) {
        Set<String> collapsed = new HashSet<String>();
        if (state != null && state.length() > 0) {
            collapsed.addAll(Arrays.asList(state.split("\n")));
        }
        TreePath rootPath = pathTo(root);
        if (rootPath == null) {
            return;
        }
        tree.expandPath(rootPath);
        restore(rootPath, collapsed);
    }

    private void restore(TreePath path, Set<String> collapsed) {
        Object node = path.getLastPathComponent();
        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            Object child = treeModel.getChild(node, i);
            if (treeModel.isLeaf(child)) {
                continue;
            }
            TreePath childPath = path.pathByAddingChild(child);
            if (collapsed.contains(codeOf(child))) {
                tree.collapsePath(childPath);
            } else {
                tree.expandPath(childPath);
                restore(childPath, collapsed);
            }
        }
    }

    /** Selects the given nodes (nulls are skipped) and scrolls the first into view. */
    public void selectNodes(Object[] nodes) {
        List<TreePath> paths = new ArrayList<TreePath>();
        for (Object node : nodes) {
            TreePath path = node == null ? null : pathTo(node);
            if (path != null) {
                paths.add(path);
            }
        }
        tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        if (!paths.isEmpty()) {
            int row = tree.getRowForPath(paths.get(0));
            if (row >= 0) {
                scrollRectToVisible(getCellRect(row, 0, true));
            }
        }
    }

    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (tree != null) {
            tree.setRowHeight(rowHeight);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (tree != null) {
            tree.updateUI();
            // The table's listener goes last again, so the tree has taken a change in before it.
            treeModel.removeTreeModelListener(modelListener);
            treeModel.addTreeModelListener(modelListener);
        }
    }

    public void mousePressed(MouseEvent event) {
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        if (row < 0 || column < 0 || convertColumnIndexToModel(column) != treeModel.getTreeColumn()) {
            return;
        }
        TreePath path = tree.getPathForRow(row);
        if (path != null && hasHandle(path)) {
            Rectangle cell = getCellRect(row, column, false);
            int x = event.getX() - cell.x;
            int leading = leadingOf(path);
            if (x >= leading - INDENT && x < leading) {
                toggle(path);
            }
        }
    }

    public void mouseClicked(MouseEvent event) {
        if (toggleOnDoubleClick && event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
            int row = rowAtPoint(event.getPoint());
            TreePath path = row < 0 ? null : tree.getPathForRow(row);
            if (path != null && !treeModel.isLeaf(path.getLastPathComponent())) {
                toggle(path);
            }
        }
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    private void toggle(TreePath path) {
        if (tree.isExpanded(path)) {
            tree.collapsePath(path);
        } else {
            tree.expandPath(path);
        }
    }

    private void expandRoot() {
        tree.expandPath(new TreePath(treeModel.getRoot()));
    }

    /** The rows follow the tree: the table is told, and its selection copied again from the tree. */
    private void rowsChanged() {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        boolean wasSyncing = syncing;
        syncing = true;
        try {
            adapter.fireTableDataChanged();
        } finally {
            syncing = wasSyncing;
        }
        selectionFromTree();
    }

    private void selectionFromTree() {
        boolean wasSyncing = syncing;
        syncing = true;
        try {
            ListSelectionModel rows = getSelectionModel();
            rows.setValueIsAdjusting(true);
            rows.clearSelection();
            TreePath[] paths = tree.getSelectionPaths();
            if (paths != null) {
                for (TreePath path : paths) {
                    int row = tree.getRowForPath(path);
                    if (row >= 0) {
                        rows.addSelectionInterval(row, row);
                    }
                }
            }
            rows.setValueIsAdjusting(false);
        } finally {
            syncing = wasSyncing;
        }
    }

    private void selectionFromTable() {
        syncing = true;
        try {
            List<TreePath> paths = new ArrayList<TreePath>();
            for (int row : getSelectedRows()) {
                TreePath path = tree.getPathForRow(row);
                if (path != null) {
                    paths.add(path);
                }
            }
            if (paths.isEmpty()) {
                tree.clearSelection();
            } else {
                tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
            }
        } finally {
            syncing = false;
        }
    }

    /** The path from the model root to node, through the parents of items and nodes; null if node is not under the root. */
    private TreePath pathTo(Object node) {
        List<Object> nodes = new ArrayList<Object>();
        Object current = node;
        while (current != null) {
            nodes.add(0, current);
            current = current instanceof TreeItem ? ((TreeItem) current).getParent() : null;
        }
        if (nodes.get(0) != treeModel.getRoot()) {
            return null;
        }
        return new TreePath(nodes.toArray());
    }

    private static String codeOf(Object node) {
        return node instanceof ContactNode ? ((ContactNode) node).getCodeString() : String.valueOf(node);
    }

    /** The level of the path among the shown rows (0 for the top rows). */
    private int levelOf(TreePath path) {
        return path.getPathCount() - (tree.isRootVisible() ? 1 : 2);
    }

    /** Where the icon and text of the path's tree cell start. */
    private int leadingOf(TreePath path) {
        return (levelOf(path) + (tree.getShowsRootHandles() ? 1 : 0)) * INDENT;
    }

    private boolean hasHandle(TreePath path) {
        return !treeModel.isLeaf(path.getLastPathComponent()) && (levelOf(path) > 0 || tree.getShowsRootHandles());
    }

    /** The table side of the tree: one row for each visible node. */
    private final class Adapter extends AbstractTableModel {
        private Object nodeForRow(int row) {
            TreePath path = tree.getPathForRow(row);
            return path == null ? null : path.getLastPathComponent();
        }

        public int getRowCount() {
            return tree.getRowCount();
        }

        public int getColumnCount() {
            return treeModel.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return treeModel.getColumnName(column);
        }

        @Override
        public Class getColumnClass(int column) {
            return treeModel.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return treeModel.getValueAt(nodeForRow(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return treeModel.isCellEditable(nodeForRow(row), column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            treeModel.setValueAt(value, nodeForRow(row), column);
            fireTableRowsUpdated(row, row);
        }
    }

    private final class ModelListener implements TreeModelListener {
        public void treeNodesChanged(TreeModelEvent event) {
            repaint();
        }

        public void treeNodesInserted(TreeModelEvent event) {
            structureChanged();
        }

        public void treeNodesRemoved(TreeModelEvent event) {
            structureChanged();
        }

        public void treeStructureChanged(TreeModelEvent event) {
            structureChanged();
        }

        private void structureChanged() {
            if (!tree.isRootVisible()) {
                expandRoot();
            }
            rowsChanged();
        }
    }

    /** Draws a tree cell: indented by the node's level, with its expand handle, icon and text. */
    private final class TreeColumnRenderer extends RowRenderer {
        private TreePath path;
        private int handleX;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            path = tree.getPathForRow(row);
            Object node = path == null ? value : path.getLastPathComponent();
            if (value instanceof LabelNode) {
                setIcon(((LabelNode) value).getNodeValue());
            } else if (value instanceof ContactNode) {
                ContactNode contactNode = (ContactNode) value;
                CellDecoration decoration = contactNode.nodeData != null ? contactNode.nodeData : contactNode.decoration;
                if (decoration != null) {
                    setIcon(decoration.iconVisible ? decoration.icon : null);
                    if (decoration.foreground != null && !isSelected) {
                        setForeground(decoration.foreground);
                    }
                }
            }
            if (displayMode == 1 && node instanceof ContactNode) {
                setFont(getFont().deriveFont(Font.BOLD));
            }
            int leading = path == null ? 0 : leadingOf(path);
            handleX = leading - INDENT;
            if (path != null && path.equals(tree.getDropPath())) {
                setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(table.getSelectionBackground()),
                        BorderFactory.createEmptyBorder(0, leading + 1, 0, 0)));
            } else {
                setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createEmptyBorder(0, leading, 0, 0)));
            }
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (path == null || !hasHandle(path)) {
                return;
            }
            boolean expanded = tree.isExpanded(path);
            Icon handle = UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            if (handle != null) {
                handle.paintIcon(this, g, handleX + (INDENT - handle.getIconWidth()) / 2,
                        (getHeight() - handle.getIconHeight()) / 2);
            } else {
                int x = handleX + INDENT / 2 - 4;
                int y = getHeight() / 2 - 4;
                g.setColor(getForeground());
                g.drawRect(x, y, 8, 8);
                g.drawLine(x + 2, y + 4, x + 6, y + 4);
                if (!expanded) {
                    g.drawLine(x + 4, y + 2, x + 4, y + 6);
                }
            }
        }
    }
}
