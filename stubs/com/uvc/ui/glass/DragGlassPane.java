/*
 * Stand-in for the client framework's drag glass pane: where the platform cannot show a drag
 * image, this pane (set as a root pane's glass pane) draws it under the mouse during the drag.
 */
package com.uvc.ui.glass;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class DragGlassPane extends JComponent implements DragSourceMotionListener {
    private BufferedImage image;
    private Point screenLocation;
    private Point offset = new Point();

    public static DragGlassPane create() {
        return new DragGlassPane();
    }

    protected DragGlassPane() {
        setOpaque(false);
    }

    /** An image of the component (sized already) over the background colour, at the given opacity. */
    public static BufferedImage createDragImage(JComponent component, Color background, float alpha) {
        Dimension size = component.getSize();
        if (size.width <= 0 || size.height <= 0) {
            size = component.getPreferredSize();
            component.setSize(size);
        }
        BufferedImage result = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, size.width, size.height);
        }
        component.paint(g);
        g.dispose();
        return result;
    }

    /**
     * Draws image with its point offset under screenPoint, and follows the mouse until
     * finishDrag.
     */
    public void showDragImage(BufferedImage image, boolean visible, Point screenPoint, Point offset) {
        this.image = image;
        this.screenLocation = screenPoint;
        this.offset = offset != null ? offset : new Point();
        DragSource.getDefaultDragSource().addDragSourceMotionListener(this);
        setVisible(visible);
        repaint();
    }

    public void dragMouseMoved(DragSourceDragEvent event) {
        screenLocation = event.getLocation();
        repaint();
    }

    public void finishDrag(DragSourceDropEvent event) {
        DragSource.getDefaultDragSource().removeDragSourceMotionListener(this);
        image = null;
        setVisible(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image == null || screenLocation == null || !isShowing()) {
            return;
        }
        Point p = new Point(screenLocation);
        SwingUtilities.convertPointFromScreen(p, this);
        g.drawImage(image, p.x - offset.x, p.y - offset.y, null);
    }
}
