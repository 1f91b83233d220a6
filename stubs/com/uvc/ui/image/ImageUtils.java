/* Stand-in for the client framework's image helpers (the drag image is made as by DragGlassPane). */
package com.uvc.ui.image;

import com.uvc.ui.glass.DragGlassPane;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public final class ImageUtils {
    private ImageUtils() {
    }

    public static BufferedImage createDragImage(JComponent component, Color background, float alpha) {
        return DragGlassPane.createDragImage(component, background, alpha);
    }
}
