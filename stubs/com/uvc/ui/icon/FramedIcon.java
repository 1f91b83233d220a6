/* Stand-in for the client framework's framed picture icon: an image centred in a square, with a line around it. */
package com.uvc.ui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

public class FramedIcon implements Icon {
    public static final Color DEFAULT_FRAME = Color.lightGray;

    private final Image image;
    private final int size;
    private final Color frame;
    private final boolean scale;

    /** frame: the line colour, null for no line. scale: the image is stretched to fill the square. */
    public FramedIcon(Image image, int size, Color frame, boolean scale) {
        this.image = image;
        this.size = size;
        this.frame = frame;
        this.scale = scale;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (image != null) {
            if (scale) {
                g.drawImage(image, x + 1, y + 1, size - 2, size - 2, c);
            } else {
                int w = image.getWidth(c);
                int h = image.getHeight(c);
                g.drawImage(image, x + (size - w) / 2, y + (size - h) / 2, c);
            }
        }
        if (frame != null) {
            g.setColor(frame);
            g.drawRect(x, y, size - 1, size - 1);
        }
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
