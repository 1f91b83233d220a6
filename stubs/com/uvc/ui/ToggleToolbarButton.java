/* Stand-in for the client framework's main-toolbar toggle button (see ToggleButtonBase). */
package com.uvc.ui;

public class ToggleToolbarButton extends ToggleButtonBase {
    public ToggleToolbarButton() {
        super();
        setFocusable(false);
    }
}
