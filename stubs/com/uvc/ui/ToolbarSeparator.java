/* Stand-in for the client framework's toolbar separator (a plain JToolBar.Separator). */
package com.uvc.ui;

import javax.swing.JToolBar;

public class ToolbarSeparator extends JToolBar.Separator {
    public ToolbarSeparator() {
        super();
    }
}
