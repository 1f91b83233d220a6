/* Stand-in for the client framework's status icon: a coloured dot (or ring). */
package com.uvc.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class StatusIcon implements Icon {
    private final boolean hollow;
    private Color color = Color.gray;
    private int size = 12;

    public StatusIcon(boolean hollow) {
        this.hollow = hollow;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setIconSize(int size) {
        this.size = size;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        int d = Math.max(2, size - 4);
        int offset = (size - d) / 2;
        if (hollow) {
            g2.drawOval(x + offset, y + offset, d - 1, d - 1);
        } else {
            g2.fillOval(x + offset, y + offset, d, d);
        }
        g2.dispose();
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
