/* Stand-in for the client framework's edge border: a one-pixel line on the chosen edges. */
package com.uvc.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class EdgeBorder extends AbstractBorder {
    private final boolean top;
    private final boolean left;
    private final boolean bottom;
    private final boolean right;
    private final Color color;

    /** A null color uses the look and feel's separator colour. */
    public EdgeBorder(boolean top, boolean left, boolean bottom, boolean right, Color color) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.color = color;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color lineColor = color;
        if (lineColor == null) {
            lineColor = UIManager.getColor("Separator.foreground");
        }
        g.setColor(lineColor != null ? lineColor : Color.gray);
        if (top) {
            g.drawLine(x, y, x + width - 1, y);
        }
        if (left) {
            g.drawLine(x, y, x, y + height - 1);
        }
        if (bottom) {
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }
        if (right) {
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = top ? 1 : 0;
        insets.left = left ? 1 : 0;
        insets.bottom = bottom ? 1 : 0;
        insets.right = right ? 1 : 0;
        return insets;
    }
}
