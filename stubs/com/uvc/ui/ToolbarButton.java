/* Stand-in for the client framework's main-toolbar button (see ToolbarButtonBase). */
package com.uvc.ui;

public class ToolbarButton extends ToolbarButtonBase {
    public ToolbarButton() {
        super();
    }
}
