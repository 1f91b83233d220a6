/* Stand-in for the client framework's toolbar button: an IconButton (named icon) that takes no focus. */
package com.uvc.ui;

import com.uvc.ui.button.IconButton;

public class ToolbarButtonBase extends IconButton {
    public ToolbarButtonBase() {
        super();
        setFocusable(false);
    }
}
