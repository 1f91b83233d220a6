/* Stand-in for the client framework's popup menu separator. */
package com.uvc.gui;

import javax.swing.JPopupMenu;

public class PopupMenuSeparator extends JPopupMenu.Separator {
    public PopupMenuSeparator() {
        super();
    }
}
