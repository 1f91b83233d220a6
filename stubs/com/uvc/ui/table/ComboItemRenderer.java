/* Stand-in for the client framework's combo item renderer: an item's text, with the icon of items that are cell values. */
package com.uvc.ui.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ComboItemRenderer extends DefaultListCellRenderer {
    private final boolean showIcons;
    private final boolean bold;

    public ComboItemRenderer(boolean showIcons, boolean bold) {
        this.showIcons = showIcons;
        this.bold = bold;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (showIcons && value instanceof CellValue && ((CellValue) value).decoration != null) {
            setIcon(((CellValue) value).decoration.icon);
        }
        if (bold) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
        return this;
    }
}
