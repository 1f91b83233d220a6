/* Stand-in for the client framework's titled header: a caption shown above a scroll pane's content. */
package com.uvc.gui;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class TitledHeader extends JLabel {
    public TitledHeader(boolean bold, Icon icon, String text) {
        super(text, icon, LEADING);
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        if (bold) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }

    /** Shows this header as the scroll pane's column header. */
    public void attachTo(JScrollPane scrollPane) {
        scrollPane.setColumnHeaderView(this);
    }
}
