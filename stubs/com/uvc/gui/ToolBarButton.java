/* Stand-in for the client framework's toolbar button; the same widget as com.uvc.ui.ToolbarButton. */
package com.uvc.gui;

import com.uvc.ui.ToolbarButton;

public class ToolBarButton extends ToolbarButton {
    public ToolBarButton() {
        super();
    }
}
