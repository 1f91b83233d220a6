/* Stand-in for the client framework's check-box menu item (a plain JCheckBoxMenuItem). */
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class CheckMenuItem extends JCheckBoxMenuItem {
    public CheckMenuItem(Action action) {
        super(action);
    }
}
