/*
 * Stand-in for the client framework's overlay layout: components added with the constraint
 * "overlay" keep their size and are centred over the container; the others are laid out by the
 * wrapped layout.
 */
package com.uvc.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

public class OverlayLayoutWrapper implements LayoutManager2 {
    private final LayoutManager layout;
    private final List<Component> overlays = new ArrayList<Component>();

    public OverlayLayoutWrapper(LayoutManager layout) {
        this.layout = layout;
    }

    public void addLayoutComponent(Component component, Object constraints) {
        if ("overlay".equals(constraints)) {
            overlays.add(component);
        } else if (layout instanceof LayoutManager2) {
            ((LayoutManager2) layout).addLayoutComponent(component, constraints);
        } else if (constraints == null || constraints instanceof String) {
            layout.addLayoutComponent((String) constraints, component);
        }
    }

    public void addLayoutComponent(String name, Component component) {
        addLayoutComponent(component, name);
    }

    public void removeLayoutComponent(Component component) {
        if (!overlays.remove(component)) {
            layout.removeLayoutComponent(component);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layout.preferredLayoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layout.minimumLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return layout instanceof LayoutManager2 ? ((LayoutManager2) layout).maximumLayoutSize(parent)
                : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container parent) {
        return layout instanceof LayoutManager2 ? ((LayoutManager2) layout).getLayoutAlignmentX(parent) : 0.5f;
    }

    public float getLayoutAlignmentY(Container parent) {
        return layout instanceof LayoutManager2 ? ((LayoutManager2) layout).getLayoutAlignmentY(parent) : 0.5f;
    }

    public void invalidateLayout(Container parent) {
        if (layout instanceof LayoutManager2) {
            ((LayoutManager2) layout).invalidateLayout(parent);
        }
    }

    public void layoutContainer(Container parent) {
        layout.layoutContainer(parent);
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        for (Component overlay : overlays) {
            Dimension size = overlay.getSize();
            if (size.width == 0 || size.height == 0) {
                size = overlay.getPreferredSize();
            }
            overlay.setBounds(insets.left + (width - size.width) / 2, insets.top + (height - size.height) / 2,
                    size.width, size.height);
        }
    }
}
