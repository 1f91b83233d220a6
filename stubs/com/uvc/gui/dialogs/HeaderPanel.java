/* Stand-in for the client framework's dialog header: an optional bold title and an explanatory text, with an optional icon. */
package com.uvc.gui.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeaderPanel extends JPanel {
    public HeaderPanel(String title, String text, Icon icon) {
        super(new BorderLayout(0, 4));
        setBackground(Color.white);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        if (title != null) {
            JLabel titleLabel = new JLabel(title);
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
            add(titleLabel, BorderLayout.NORTH);
        }
        // The html wrapper lets a long text wrap.
        add(new JLabel(text == null ? "" : "<html>" + text + "</html>"), BorderLayout.CENTER);
        if (icon != null) {
            add(new JLabel(icon), BorderLayout.LINE_END);
        }
    }
}
