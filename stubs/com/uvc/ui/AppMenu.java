/* Stand-in for the client framework's menu (a plain JMenu). */
package com.uvc.ui;

import javax.swing.JMenu;

public class AppMenu extends JMenu {
    public AppMenu() {
        super();
    }
}
