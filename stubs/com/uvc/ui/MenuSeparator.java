/* Stand-in for the client framework's menu separator (a plain JPopupMenu.Separator). */
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class MenuSeparator extends JPopupMenu.Separator {
    public MenuSeparator() {
        super();
    }
}
