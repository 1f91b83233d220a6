/* Stand-in for the client framework's split pane (a plain JSplitPane). */
package com.uvc.ui;

import javax.swing.JSplitPane;

public class StyledSplitPane extends JSplitPane {
    public StyledSplitPane(boolean continuousLayout, boolean oneTouchExpandable) {
        super();
        setContinuousLayout(continuousLayout);
        setOneTouchExpandable(oneTouchExpandable);
    }
}
