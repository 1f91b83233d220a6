/* Stand-in for the client framework's action-backed menu item (a plain JMenuItem). */
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class ActionMenuItem extends JMenuItem {
    public ActionMenuItem(String text) {
        super(text);
    }

    public ActionMenuItem(Action action) {
        super(action);
    }

    /**
     * With longText set, the item shows the action's second text (SHORT_DESCRIPTION, the
     * "Open..." form of "Open") instead of its name.
     */
    public ActionMenuItem(Action action, boolean longText) {
        super(action);
        if (longText) {
            AppAction.useLongText(this, action);
        }
    }
}
