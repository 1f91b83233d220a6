/* Stand-in for the client framework's progress overlays: a small busy indicator, or a glass pane that blocks input while work runs. */
package com.uvc.gui;

import com.uvc.ui.BusyIndicatorFactory;
import com.uvc.ui.BusyIndicatorStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ProgressOverlay {
    private ProgressOverlay() {
    }

    public static JComponent create(ProgressStyle style, boolean opaque) {
        if (style == ProgressStyle.GLASS_PANE) {
            return glassPane(opaque);
        }
        return BusyIndicatorFactory.create(BusyIndicatorStyle.OVERLAY, opaque);
    }

    /** A pane that swallows mouse and key input, dims what is under it and shows a busy indicator. */
    static JComponent glassPane(boolean opaque) {
        JPanel pane = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(new Color(255, 255, 255, 96));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        pane.setOpaque(false);
        pane.addMouseListener(new MouseAdapter() {
        });
        pane.addMouseMotionListener(new MouseAdapter() {
        });
        pane.addKeyListener(new KeyAdapter() {
        });
        pane.add(BusyIndicatorFactory.create(BusyIndicatorStyle.OVERLAY, opaque));
        return pane;
    }
}
