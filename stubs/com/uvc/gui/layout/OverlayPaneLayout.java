/*
 * Stand-in for the client framework's scroll pane layout with overlays: components added with the
 * constraint "overlay" keep their size and are centred over the viewport; the rest is laid out as
 * by ScrollPaneLayout.
 */
package com.uvc.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ScrollPaneLayout;

public class OverlayPaneLayout extends ScrollPaneLayout {
    private final List<Component> overlays = new ArrayList<Component>();

    @Override
    public void addLayoutComponent(String constraint, Component component) {
        if ("overlay".equals(constraint)) {
            overlays.add(component);
        } else {
            super.addLayoutComponent(constraint, component);
        }
    }

    @Override
    public void removeLayoutComponent(Component component) {
        if (!overlays.remove(component)) {
            super.removeLayoutComponent(component);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        super.layoutContainer(parent);
        Rectangle area = viewport != null ? viewport.getBounds() : new Rectangle(parent.getSize());
        for (Component overlay : overlays) {
            Dimension size = overlay.getSize();
            if (size.width == 0 || size.height == 0) {
                size = overlay.getPreferredSize();
            }
            overlay.setBounds(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2,
                    size.width, size.height);
        }
    }
}
