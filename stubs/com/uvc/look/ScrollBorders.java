/* Stand-in for the client framework's scroll-pane border helper (the same job as BorderUtils.applyBorder). */
package com.uvc.look;

import com.uvc.paint.BorderUtils;

import java.awt.Color;

import javax.swing.JComponent;

public final class ScrollBorders {
    private ScrollBorders() {
    }

    public static void apply(JComponent component, boolean top, boolean left, boolean bottom, boolean right,
            Color color, int themeHint) {
        BorderUtils.applyBorder(component, top, left, bottom, right, color, themeHint);
    }
}
