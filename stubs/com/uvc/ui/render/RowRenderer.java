/*
 * Stand-in for the client framework's table row renderer: a CellValue shows its text and its
 * decoration (icon, colours, font); any other value shows as text.
 */
package com.uvc.ui.render;

import com.uvc.ui.table.CellDecoration;
import com.uvc.ui.table.CellValue;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class RowRenderer extends DefaultTableCellRenderer {
    public RowRenderer() {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Clears colours a decoration set on an earlier cell, so the table's own are used again.
        setForeground(null);
        setBackground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(null);
        setFont(table.getFont());
        if (value instanceof CellValue) {
            CellDecoration decoration = ((CellValue) value).decoration;
            if (decoration != null) {
                if (decoration.iconVisible) {
                    setIcon(decoration.icon);
                }
                if (!decoration.textVisible) {
                    setText("");
                }
                if (decoration.foreground != null && !isSelected) {
                    setForeground(decoration.foreground);
                }
                if (decoration.background != null && !isSelected) {
                    setBackground(decoration.background);
                }
                if (decoration.font != null) {
                    setFont(decoration.font);
                }
            }
        }
        return this;
    }
}
