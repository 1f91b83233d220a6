/* Stand-in for the client framework's list renderer: items as text; the entry "SEPARATOR" is drawn as a separator line. */
package com.uvc.ui.render;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;

public class ListCellRendererBase extends DefaultListCellRenderer {
    private final JSeparator separator = new JSeparator();

    public ListCellRendererBase() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        if ("SEPARATOR".equals(value)) {
            return separator;
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
