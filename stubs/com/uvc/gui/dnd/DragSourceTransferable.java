/*
 * Stand-in for the client framework's drag source: a Transferable that is its own drag listener.
 * startDrag registers it as the host's drag object (so drop targets can tell the module's own
 * drags from outside ones) and the end of the drag clears it again.
 */
package com.uvc.gui.dnd;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.glass.DragGlassPane;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public abstract class DragSourceTransferable implements Transferable, DragSourceListener {
    protected final AbstractApplication application;
    private DragGlassPane glassPane;

    protected DragSourceTransferable(AbstractApplication application) {
        this.application = application;
    }

    /**
     * Starts the drag of this transferable with image beside the cursor. Where the platform shows
     * no drag images, the image is drawn on a glass pane of glassParent instead.
     */
    public void startDrag(DragGestureEvent event, Component source, BufferedImage image, Point origin, Cursor cursor,
            JRootPane glassParent) {
        application.setDragObject(this);
        event.startDrag(cursor, image, new Point(5, 5), this, this);
        if (image != null && glassParent != null && !DragSource.isDragImageSupported()) {
            glassPane = DragGlassPane.create();
            glassParent.setGlassPane(glassPane);
            Point screenPoint = new Point(origin);
            SwingUtilities.convertPointToScreen(screenPoint, source);
            glassPane.showDragImage(image, true, screenPoint, new Point(-5, -5));
        }
    }

    public void dragEnter(DragSourceDragEvent event) {
    }

    public void dragOver(DragSourceDragEvent event) {
    }

    public void dropActionChanged(DragSourceDragEvent event) {
    }

    public void dragExit(DragSourceEvent event) {
    }

    public void dragDropEnd(DragSourceDropEvent event) {
        if (glassPane != null) {
            glassPane.finishDrag(event);
            glassPane = null;
        }
        application.setDragObject(null);
    }

    /** Files handed to the drop target: they are temporary, so they go when the client exits. */
    protected void dropFiles(File[] files) {
        for (File file : files) {
            if (file != null) {
                file.deleteOnExit();
            }
        }
    }
}
