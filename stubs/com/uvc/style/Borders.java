/* Stand-in for the client framework's standard borders. */
package com.uvc.style;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class Borders {
    private Borders() {
    }

    /** A thin frame with some padding around a group of fields. */
    public static Border panelBorder() {
        return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray),
                BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }
}
