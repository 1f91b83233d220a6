/* Stand-in for the client framework's border helper. */
package com.uvc.paint;

import com.uvc.border.EdgeBorder;

import java.awt.Color;

import javax.swing.JComponent;

public final class BorderUtils {
    private BorderUtils() {
    }

    /**
     * Gives the component a line on the chosen edges (a null color uses the theme's). The last
     * argument is a hint of the host's themes that the stand-in does not need.
     */
    public static void applyBorder(JComponent component, boolean top, boolean left, boolean bottom, boolean right,
            Color color, int themeHint) {
        component.setBorder(new EdgeBorder(top, left, bottom, right, color));
    }
}
