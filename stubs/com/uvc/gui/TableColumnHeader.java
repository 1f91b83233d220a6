/*
 * Stand-in for the client framework's table header built from ColumnInfo descriptions. It makes
 * the table's columns (for tables that do not create them from the model), keeps their order and
 * widths in the preferences, and sorts an ObjectTableModel when a column title is clicked.
 */
package com.uvc.gui;

import com.uvc.gui.table.ObjectTableModel;
import com.uvc.ui.render.RowRenderer;
import com.uvc.ui.table.CellValue;
import com.uvc.ui.table.ColumnInfo;
import com.uvc.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnHeader extends JTableHeader {
    private static final String SECTION = "Columns";

    private final ColumnInfo[] columns;
    private PreferenceProperties preferences;
    private String key;
    private int sortedColumn = -1;
    private boolean ascending = true;

    public TableColumnHeader(ColumnInfo[] columns) {
        super();
        this.columns = columns;
        final TableCellRenderer titles = getDefaultRenderer();
        setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Component c = titles.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (c instanceof JLabel) {
                    ColumnInfo info = infoOf(column);
                    ((JLabel) c).setIcon(info == null ? null : info.icon);
                    ((JLabel) c).setToolTipText(info == null ? null : info.getToolTipText());
                }
                return c;
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int view = columnAtPoint(e.getPoint());
                if (view >= 0 && getResizingColumn() == null && e.getClickCount() == 1) {
                    int model = getColumnModel().getColumn(view).getModelIndex();
                    setSortedColumn(model, model != sortedColumn || !ascending);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                saveColumns();
            }
        });
    }

    /** The header follows the table's columns; cell values there are drawn with their decoration. */
    @Override
    public void setTable(JTable table) {
        super.setTable(table);
        if (table != null) {
            setColumnModel(table.getColumnModel());
            RowRenderer cells = new RowRenderer();
            table.setDefaultRenderer(Object.class, cells);
            table.setDefaultRenderer(CellValue.class, cells);
        }
    }

    /** Shows this header above the scroll pane's view. */
    public void attachTo(JScrollPane scrollPane) {
        scrollPane.setColumnHeaderView(this);
        if (getColumnModel().getColumnCount() == 0) {
            buildColumns(null);
        }
    }

    /**
     * Makes the columns as last saved under key ("modelIndex:width" entries, in order, then
     * ";sortColumn:ascending"), or the columns shown by default; later changes are saved there.
     */
    public void loadColumnProperties(PreferenceProperties preferences, String key) {
        this.preferences = preferences;
        this.key = key;
        String saved = preferences == null ? null : preferences.getString(SECTION, key, null);
        String layout = saved;
        if (saved != null && saved.indexOf(';') >= 0) {
            layout = saved.substring(0, saved.indexOf(';'));
            String[] sort = saved.substring(saved.indexOf(';') + 1).split(":");
            try {
                sortedColumn = Integer.parseInt(sort[0].trim());
                ascending = sort.length < 2 || Boolean.parseBoolean(sort[1].trim());
            } catch (NumberFormatException e) {
                sortedColumn = -1;
            }
        }
        buildColumns(layout);
        if (sortedColumn >= 0 && getTable() != null && getTable().getModel() instanceof ObjectTableModel) {
            ((ObjectTableModel) getTable().getModel()).setSortColumn(sortedColumn, ascending);
        }
    }

    /** The model index of the sorted column, -1 for none. */
    public int getSortedColumn() {
        return sortedColumn;
    }

    public void setSortedColumn(int column, boolean ascending) {
        this.sortedColumn = column;
        this.ascending = ascending;
        if (getTable() != null && getTable().getModel() instanceof ObjectTableModel) {
            ((ObjectTableModel) getTable().getModel()).setSortColumn(column, ascending);
        }
        saveColumns();
        repaint();
    }

    /** Reads the column titles again (e.g. after the language changed). */
    public void refreshColumns() {
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            ColumnInfo info = infoOf(i);
            if (info != null) {
                model.getColumn(i).setHeaderValue(info.toString());
            }
        }
        resizeAndRepaint();
    }

    private ColumnInfo infoOf(int viewColumn) {
        if (viewColumn < 0 || viewColumn >= getColumnModel().getColumnCount()) {
            return null;
        }
        int model = getColumnModel().getColumn(viewColumn).getModelIndex();
        return model >= 0 && model < columns.length ? columns[model] : null;
    }

    private void buildColumns(String layout) {
        TableColumnModel model = getColumnModel();
        while (model.getColumnCount() > 0) {
            model.removeColumn(model.getColumn(0));
        }
        List<Integer> order = new ArrayList<Integer>();
        List<Integer> widths = new ArrayList<Integer>();
        if (layout != null && layout.length() > 0) {
            for (String entry : layout.split(",")) {
                String[] parts = entry.trim().split(":");
                try {
                    int index = Integer.parseInt(parts[0].trim());
                    if (index >= 0 && index < columns.length && !order.contains(index)) {
                        order.add(index);
                        widths.add(parts.length > 1 ? Integer.parseInt(parts[1].trim()) : columns[index].width);
                    }
                } catch (NumberFormatException e) {
                    // an entry that is not a number is skipped
                }
            }
        }
        if (order.isEmpty()) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].visible) {
                    order.add(i);
                    widths.add(columns[i].width);
                }
            }
        }
        for (int i = 0; i < order.size(); i++) {
            ColumnInfo info = columns[order.get(i)];
            TableColumn column = new TableColumn(order.get(i), widths.get(i));
            column.setIdentifier(info.id);
            column.setHeaderValue(info.toString());
            column.setMinWidth(Math.min(info.minWidth, widths.get(i)));
            column.setResizable(info.resizable);
            if (info.editor != null) {
                column.setCellEditor(info.editor);
            }
            model.addColumn(column);
        }
    }

    private void saveColumns() {
        if (preferences == null || key == null) {
            return;
        }
        StringBuilder value = new StringBuilder();
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (i > 0) {
                value.append(',');
            }
            value.append(model.getColumn(i).getModelIndex()).append(':').append(model.getColumn(i).getWidth());
        }
        value.append(';').append(sortedColumn).append(':').append(ascending);
        preferences.setString(SECTION, key, value.toString());
    }
}
