/* Stand-in for the client framework's menu item; the default item of a menu is shown in bold. */
package com.uvc.gui;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class StyledMenuItem extends JMenuItem {
    public StyledMenuItem(Action action) {
        super(action);
    }

    public StyledMenuItem(Action action, boolean defaultItem) {
        super(action);
        if (defaultItem) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }
}
