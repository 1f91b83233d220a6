/* Stand-in for the client framework's cell decoration: the colours, icon and font a table cell is drawn with (null: the table's own). */
package com.uvc.ui.table;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

public class CellDecoration {
    public Color foreground;
    public Color background;
    public Icon icon;
    public Font font;
    public boolean iconVisible;
    public boolean textVisible;

    public CellDecoration(Color foreground, Icon icon) {
        this(foreground, null, icon, null, true, true);
    }

    public CellDecoration(Color foreground, Color background, Icon icon, Font font, boolean iconVisible,
            boolean textVisible) {
        this.foreground = foreground;
        this.background = background;
        this.icon = icon;
        this.font = font;
        this.iconVisible = iconVisible;
        this.textVisible = textVisible;
    }
}
