/* Stand-in for the client framework's popup menu (a plain JPopupMenu). */
package com.uvc.gui;

import javax.swing.JPopupMenu;

public class StyledPopupMenu extends JPopupMenu {
    public StyledPopupMenu() {
        super();
    }
}
