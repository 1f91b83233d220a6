/*
 * Stand-in for the client framework's table model of a list of objects: one row per object, the
 * cells from getCellValue, kept sorted by a column.
 */
package com.uvc.gui.table;

import com.uvc.ui.cell.ChoiceValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public abstract class ObjectTableModel extends AbstractTableModel {
    private ArrayList rows = new ArrayList();
    private int sortColumn = -1;
    private boolean ascending = true;

    /** table: the table that will show the model (it may not exist yet). */
    protected ObjectTableModel(JTable table) {
        super();
    }

    /** The value of the row object in the given column. */
    public abstract Object getCellValue(Object row, int column);

    public ArrayList getTableArrayList() {
        return rows;
    }

    public void setTableArrayList(ArrayList rows) {
        this.rows = rows;
    }

    /** Shows the given objects (none for null), sorted; the caller fires the change. */
    public void setEntries(List entries) {
        rows = entries == null ? new ArrayList() : new ArrayList(entries);
        sort();
    }

    public void setSortColumn(int column) {
        setSortColumn(column, true);
    }

    public void setSortColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        sort();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    public Object getValueAt(int row, int column) {
        return getCellValue(rows.get(row), column);
    }

    private void sort() {
        if (rows == null || sortColumn < 0 || sortColumn >= getColumnCount()) {
            return;
        }
        Collections.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                int result = compareValues(sortValue(getCellValue(a, sortColumn)), sortValue(getCellValue(b, sortColumn)));
                return ascending ? result : -result;
            }
        });
    }

    private static Object sortValue(Object value) {
        if (value instanceof ChoiceValue && ((ChoiceValue) value).key != null) {
            return ((ChoiceValue) value).key;
        }
        return value;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
