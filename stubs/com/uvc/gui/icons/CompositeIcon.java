/* Stand-in for the client framework's composite icon: several icons painted side by side in a fixed-size icon. */
package com.uvc.gui.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class CompositeIcon implements Icon {
    private final Icon[] icons;
    private final int width;
    private final int height;
    private final int gap;
    private final int offsetY;

    public CompositeIcon(Icon[] icons, int width, int height, int gap, int offsetY) {
        this.icons = icons;
        this.width = width;
        this.height = height;
        this.gap = gap;
        this.offsetY = offsetY;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int left = x;
        for (Icon icon : icons) {
            if (icon != null) {
                icon.paintIcon(c, g, left, y + offsetY);
                left += icon.getIconWidth() + gap;
            }
        }
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
