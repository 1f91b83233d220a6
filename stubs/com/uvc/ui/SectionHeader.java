/* Stand-in for the client framework's section header: a bold title over a line (a plain JLabel). */
package com.uvc.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class SectionHeader extends JLabel {
    public SectionHeader() {
        super();
        Font font = getFont();
        if (font != null) {
            setFont(font.deriveFont(Font.BOLD));
        }
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, lineColor()),
                BorderFactory.createEmptyBorder(2, 0, 2, 0)));
    }

    private static Color lineColor() {
        Color color = UIManager.getColor("Separator.foreground");
        return color != null ? color : Color.GRAY;
    }

    public void setTitle(String title) {
        setText(title);
    }
}
