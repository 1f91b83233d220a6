/* Stand-in for the client framework's check list: a JList of CheckItems shown as check boxes; a click or the space bar toggles an item. */
package com.uvc.gui.list;

import com.uvc.gui.check.CheckItem;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class CheckList extends JList {
    private final boolean readOnly;

    public CheckList(boolean readOnly) {
        this.readOnly = readOnly;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new CheckRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    toggle(index);
                }
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectedIndex() >= 0) {
                    toggle(getSelectedIndex());
                    e.consume();
                }
            }
        });
    }

    private void toggle(int index) {
        Object item = getModel().getElementAt(index);
        if (!readOnly && isEnabled() && item instanceof CheckItem) {
            CheckItem checkItem = (CheckItem) item;
            checkItem.setChecked(!checkItem.isChecked());
            repaint(getCellBounds(index, index));
        }
    }

    private static final class CheckRenderer extends JCheckBox implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            setText(value == null ? "" : value.toString());
            setSelected(value instanceof CheckItem && ((CheckItem) value).isChecked());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            return this;
        }
    }
}
