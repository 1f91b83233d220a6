/* Stand-in for the client framework's scroll pane (a plain JScrollPane). */
package com.uvc.ui;

import javax.swing.JScrollPane;

public class StyledScrollPane extends JScrollPane {
    public StyledScrollPane() {
        super();
    }
}
