/* Stand-in for the client framework's menu item with a named icon (a plain JMenuItem). */
package com.uvc.ui;

import com.uvc.ui.icon.IconLoader;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class AppMenuItem extends JMenuItem {
    public AppMenuItem() {
        super();
    }

    public AppMenuItem(Action action) {
        super(action);
    }

    /** See ActionMenuItem(Action, boolean). */
    public AppMenuItem(Action action, boolean longText) {
        super(action);
        if (longText) {
            AppAction.useLongText(this, action);
        }
    }

    public void setIconName(String name) {
        setIcon(name == null ? null : IconLoader.getIcon(name));
    }
}
