/* Stand-in for the client framework's busy indicator: an indeterminate progress bar in a small panel. */
package com.uvc.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public final class BusyIndicatorFactory {
    private BusyIndicatorFactory() {
    }

    /** opaque: whether the indicator paints its own background. OVERLAY gives a compact bar with a border. */
    public static JComponent create(BusyIndicatorStyle style, boolean opaque) {
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(opaque);
        if (style == BusyIndicatorStyle.OVERLAY) {
            panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        }
        panel.add(bar, BorderLayout.CENTER);
        return panel;
    }
}
