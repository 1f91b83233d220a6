/* Stand-in for the client framework's toolbar (a plain JToolBar). */
package com.uvc.gui;

import java.awt.Insets;

import javax.swing.JToolBar;

public class StyledToolBar extends JToolBar {
    /** margin: space between the toolbar's border and its buttons. */
    public StyledToolBar(int margin) {
        super();
        setMargin(new Insets(margin, margin, margin, margin));
    }
}
