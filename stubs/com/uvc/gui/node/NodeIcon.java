/* Stand-in for the client framework's node icon: a base icon with an optional overlay painted on top. */
package com.uvc.gui.node;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class NodeIcon implements Icon {
    private final Icon overlay;
    private final Icon base;

    public NodeIcon(Icon overlay, Icon base) {
        this.overlay = overlay;
        this.base = base;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (base != null) {
            base.paintIcon(c, g, x, y);
        }
        if (overlay != null) {
            overlay.paintIcon(c, g, x, y);
        }
    }

    public int getIconWidth() {
        return Math.max(base == null ? 0 : base.getIconWidth(), overlay == null ? 0 : overlay.getIconWidth());
    }

    public int getIconHeight() {
        return Math.max(base == null ? 0 : base.getIconHeight(), overlay == null ? 0 : overlay.getIconHeight());
    }
}
