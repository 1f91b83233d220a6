/* Stand-in for the client framework's contact popup menu (a plain JPopupMenu). */
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class ContactPopupMenu extends JPopupMenu {
    public ContactPopupMenu() {
        super();
    }
}
