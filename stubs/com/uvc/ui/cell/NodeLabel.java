/* Stand-in for the client framework's tree node label: the decoration a tree node is drawn with. */
package com.uvc.ui.cell;

import com.uvc.ui.table.CellDecoration;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

public class NodeLabel extends CellDecoration {
    public NodeLabel(Color foreground, Color background, Icon icon, Font font, boolean iconVisible, boolean textVisible) {
        super(foreground, background, icon, font, iconVisible, textVisible);
    }
}
